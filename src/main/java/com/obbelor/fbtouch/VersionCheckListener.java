/*
 * Handles the remote version check from AppUtils.checkLatestVersion. The response is expected as
 * "version;url", and when that version sorts after the installed one, a dialog offers the URL.
 */
package com.obbelor.fbtouch;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;

final class VersionCheckListener extends AsyncHttpResponseHandler {

	private final String currentVersion;
	private final Context context;
	
	VersionCheckListener(String currentVersion, Context context) {
		this.currentVersion = currentVersion;
		this.context = context;
	}
	
	@Override
	public final void onSuccess(String response) {
		super.onSuccess(response);
		Log.i("FBTouch", "Latest version (raw) :" + response);		
		// A response without a semicolon is ignored, and no dialog appears.
		if (response.indexOf(';') < 0) {
			return;
		}
		String latestVersion = response.split(";")[0];
		String url = response.split(";")[1];					
		// Compared as strings; e.g. a response starting "1.5;" against an installed "1.4" shows
		// the dialog, whose OK button gets an OpenUrlClickListener built with the URL part.
		if (latestVersion.compareTo(currentVersion) > 0) {					
			new AlertDialog.Builder(context).setTitle(R.string.dialog_new_version_title)
				.setMessage(R.string.dialog_new_version_msg)
				.setPositiveButton(R.string.alert_button_ok, new OpenUrlClickListener(this, url, context))
				.setNegativeButton(R.string.alert_button_cancel, null)
				.show();		
		}				
	}
}
