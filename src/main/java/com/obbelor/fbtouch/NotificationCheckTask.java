package com.obbelor.fbtouch;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

/**
 * Counts the unread notifications and message threads, saves the counts, posts a notification
 * for each kind that has unread items and updates the widget.
 */
final class NotificationCheckTask extends AsyncTask<Void, Void, int[]> {

	private final NotificationService service;
	private final Context context;
	
	NotificationCheckTask(NotificationService service, Context context) {
		this.service = service;
		this.context = context;
	}
	
	private static int countUnread(com.a.a.m facebook, String query) throws Exception {
		return new JSONObject(FacebookUtils.queryFql(facebook, query)).getJSONArray("data").length();
	}
	
	@Override
	protected final int[] doInBackground(Void... params) {
		try {
			com.a.a.m facebook = FacebookUtils.getSession(service);
			if (!FacebookUtils.restoreSession(facebook, service.prefs)) {
				return null;
			}
			int count = countUnread(facebook, "SELECT notification_id FROM notification WHERE recipient_id = me() AND is_unread = 1");
			int msgCount = countUnread(facebook, "SELECT thread_id FROM thread WHERE folder_id = 0 AND unread > 0");
			return new int[] { count, msgCount };
		}
		catch (Exception ex) {
			Log.w("FBTouch", "Notification check failed.", ex);
			return null;
		}
	}
	
	private void postNotification(int id, String text, String url) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("EXTRA_START_URL", url);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification(android.R.drawable.stat_notify_chat, text, System.currentTimeMillis());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, context.getString(R.string.app_name), text, pendingIntent);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
	
	@Override
	protected final void onPostExecute(int[] counts) {
		try {
			if (counts != null) {
				service.prefs.edit().putInt("KEY_NOTIFICATION_COUNT", counts[0]).putInt("KEY_NOTIFICATION_MSG_COUNT", counts[1]).commit();
				if (counts[0] > 0) {
					postNotification(0, context.getString(R.string.notification_unread, counts[0]), "http://touch.facebook.com/notifications.php");
				}
				if (counts[1] > 0) {
					postNotification(1, context.getString(R.string.notification_unread_messages, counts[1]), "http://touch.facebook.com/messages");
				}
				context.sendBroadcast(new Intent("fbtouch.FORCE_WIDGET_UPDATE"));
			}
		}
		finally {
			NotificationService.handling = false;
		}
	}
}
