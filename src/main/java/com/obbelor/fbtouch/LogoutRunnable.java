/*
 * Completes a logout on the UI side. It clears the saved token and expiry that
 * FacebookUtils.restoreSession reads, dismisses the progress dialog, shows a toast and replaces
 * the current activity with LoginActivity.
 */
package com.obbelor.fbtouch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

final class LogoutRunnable implements Runnable {
	
	private final Activity activity;
	private final ProgressDialog progressDialog;
	private ProgressHandlerCallback callback;
	
	LogoutRunnable(ProgressHandlerCallback callback, Activity activity, ProgressDialog progressDialog) {		
		this.callback = callback;
		this.activity = activity;
		this.progressDialog = progressDialog;
	}
	
	@Override
	public final void run() {	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("access_token");
		editor.remove("access_expires");
		// commit writes synchronously, so the keys are gone before the login screen opens.
		editor.commit();					
		progressDialog.dismiss();
		Toast t = Toast.makeText(activity, R.string.toast_logged_out, Toast.LENGTH_SHORT);
		t.show();
		Intent loginIntent = new Intent(activity, LoginActivity.class);	        
        activity.startActivity(loginIntent);
        // Finishing takes this activity off the back stack, so Back from the login screen does not
        // return to it.
        activity.finish();			
	}
}
