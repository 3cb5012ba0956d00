/*
 * Downloads one image on a background thread into a folder under external storage, then posts a
 * notification with the result. execute takes two strings: the folder name relative to external
 * storage and the image URL. doInBackground fills file, fileName, filePath and downloaded, and
 * onPostExecute reads them afterwards on the UI thread to pick the notification and its tap
 * action. onPreExecute shows a start toast before any network work.
 */
package com.obbelor.fbtouch;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public final class ImageDownloadTask extends AsyncTask<String, Void, Void> {

	private Context context;
	private File file;
	private String fileName;
	private String filePath;
	/**
	 * Set to true only after the whole body has been copied and the streams closed; any exception
	 * leaves it false.
	 */
	private boolean downloaded = false;
	
	public ImageDownloadTask(Context context) {
		this.context = context;
	}
	
    @Override
    protected final Void doInBackground(String... params) {
    	String dir = params[0];
    	String url = params[1];
    	int idx = url.lastIndexOf("/");
    	// The name is the last path segment without its query, e.g. ".../photos/abc.jpg?size=2"
    	// gives "abc.jpg".
    	fileName = url.substring(idx + 1);
    	if (fileName.contains("?")) {
    		fileName = fileName.substring(0, fileName.indexOf("?"));    		
    	}    	
        try {
        	HttpRequestBase request = new HttpGet(url);
            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            InputStream is = entity.getContent();
            File dest = Environment.getExternalStorageDirectory();
            File baseDir = new File(dest.getAbsolutePath() + "/" + dir);
            if (!baseDir.exists()){
            	baseDir.mkdirs();
            }
            File target = new File(baseDir, fileName);
            File parent = target.getCanonicalFile().getParentFile();
            // Rejects names that resolve outside baseDir, e.g. a ".." segment whose canonical
            // parent lies above the folder; the IOException goes to the catch below, and the
            // download counts as failed.
            if (parent == null || !parent.equals(baseDir.getCanonicalFile())) {
            	throw new IOException("Invalid file name: " + fileName);
            }
            file = target;
            if (!file.exists()) {
            	file.delete();
            	file.createNewFile();
            }
            filePath = file.getAbsolutePath();
            FileOutputStream fos = new FileOutputStream(file);
            // Closing in finally releases the file, the response stream and the connection even if
            // the copy fails partway.
            try {
            	IOUtils.copy(is, fos);
            } finally {
            	fos.close();
            	is.close();
            	client.getConnectionManager().shutdown();
            }
            downloaded = true;
        }
        catch (Exception ex) {
        	// Any failure, from the request to the copy, is only printed, and downloaded stays
        	// false.
        	ex.printStackTrace();
        }
        return null;
    }
    
    @Override
    protected final void onPreExecute() {
    	Toast t = Toast.makeText(context, R.string.image_download_started, Toast.LENGTH_SHORT);
    	t.show();
        super.onPreExecute();
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);
    	NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	int icon;
    	String text;
    	if (downloaded) {
    		icon = android.R.drawable.stat_sys_download_done;
    		text = context.getString(R.string.image_download_completed);
    	}
    	else {
    		if (file != null && file.exists()) {
    			// A failed copy may have left a partial file, which is removed here.
    			file.delete();
    		}    		
    		icon = android.R.drawable.stat_notify_error;
    		text = context.getString(R.string.image_download_failed);    		
    	}
        long when = System.currentTimeMillis();
        Notification notification = new Notification(icon, text, when);
        // Auto-cancel removes the notification once it is tapped, and the tap opens the saved file
        // as an image.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + filePath), "image/*");
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, 0);
        notification.setLatestEventInfo(context, fileName, text, pendingIntent);
        // The id is derived from the current time, so each download usually gets its own
        // notification rather than replacing the previous one.
        notificationManager.notify((int) System.currentTimeMillis() % 10000, notification);
    }
}
