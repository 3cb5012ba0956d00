/*
 * Runs when logout fails: it dismisses the progress dialog it was given, drops its reference and
 * shows a failure toast.
 */
package com.obbelor.fbtouch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

final class LogoutFailedRunnable implements Runnable {

	private Activity activity;
	private ProgressDialog progressDialog;
	
	public LogoutFailedRunnable(Activity activity, ProgressDialog progressDialog) {
		this.activity = activity;
		this.progressDialog = progressDialog;
	}
	
	@Override
	public final void run() {		
		progressDialog.dismiss();
		progressDialog = null;				
		Toast t = Toast.makeText(activity, R.string.toast_logout_failed, Toast.LENGTH_SHORT);
		t.show();			
	}
}
