/*
 * Static helpers shared by the app's activities: window flags and orientation, starting an intent
 * with a store fallback dialog, a network check, and two background checks that compare the
 * installed version name with a stored or remote value. showChangelogIfUpdated and
 * checkLatestVersion both read the installed name through getVersionName. They hand the HTTP
 * result to ChangelogCallback or VersionCheckListener, which show their dialogs later, on success.
 * Version names are compared as plain strings with compareTo, so "1.3" counts as newer than "1.2".
 */
package com.obbelor.fbtouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpClient;

public final class AppUtils {

	/**
	 * Maps a stored orientation choice: 1 locks portrait, 2 locks landscape, and any other value
	 * gives rotation back to the user's setting.
	 */
	public static void setOrientation(Activity activity, int value) {
		switch(value) {
			case 1:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case 2:
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			default:				
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				break;
		}
	}
	
	public static void setFullscreen(Activity activity, boolean fullscreen) {
		if (fullscreen) {
			// Passing the same flag as both value and mask sets only that bit and leaves the
			// window's other flags as they are.
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);			
		}
		else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);			
		}
	}
	
	public static void startActivityOrMarket(Context context, Intent intent, int titleId, int messageId, String url) {
		try { 			
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException ex) {
			// Reached only when no installed app can handle the intent; the dialog's store button
			// opens url through MarketClickListener, and Cancel just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.CustomAlertDialog));
			builder.setTitle(titleId)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(messageId)
				.setCancelable(true)
				.setPositiveButton(R.string.alert_button_market, new MarketClickListener(url, context))
				.setNegativeButton(R.string.alert_button_cancel, null)
				.create().show();
		}
	}
	
	public static void showChangelogIfUpdated(Context context, AsyncHttpClient client) {
		try {
			SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);					
			String newVersionName = AppUtils.getVersionName(context);
			String oldVersionName = appPrefs.getString("PREF_CURRENT_VERSION", "0");					
			// Runs only when the installed name sorts after the saved one; with the default "0", a
			// first run with a name such as "1.2" also counts as an update.
			if (newVersionName.compareTo(oldVersionName) > 0) {		
				// The timestamp parameter makes every request URL distinct.
				client.get("http://pastebin.com/raw.php?i=1GxhULXZ&t=" + System.currentTimeMillis(), new ChangelogCallback(context));				
				// The new name is stored right away, before the asynchronous response arrives, so
				// the changelog is requested at most once per version even if the request fails.
				appPrefs.edit().putString("PREF_CURRENT_VERSION", newVersionName)
					.commit();				
			}
		}
		catch (NameNotFoundException e) {			
			e.printStackTrace();
		}
	}
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conn.getActiveNetworkInfo();
		// Returns false when there is no active network, when it is not connected or not
		// available, or when it is roaming.
		return activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable() && !activeNetwork.isRoaming();
	}
	
	private static String getVersionName(Context context) throws NameNotFoundException {		
		// Throws NameNotFoundException, which both callers catch and only print, and then they
		// skip their check.
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}

	public static void setKeepScreenOn(Activity activity, boolean keepScreenOn) {
		if (keepScreenOn) {
			activity.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			
		}
		else {
			activity.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			
		}
	}
	
	public static void checkLatestVersion(Context context, AsyncHttpClient client) {
		try {
			String currentVersion = getVersionName(context);
			// VersionCheckListener gets the installed name to compare against the response; the
			// timestamp keeps each request URL distinct.
			client.get("http://pastebin.com/raw.php?i=MjzChhFe&t=" + System.currentTimeMillis(), new VersionCheckListener(currentVersion, context));
		}
		catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}	
}
