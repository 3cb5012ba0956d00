package com.obbelor.fbtouch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import java.io.IOException;

final class ProgressHandlerCallback implements com.a.a.k {

	private final Handler handler;
	private final Activity activity;
	private final ProgressDialog progressDialog;
	
	ProgressHandlerCallback(Handler handler, Activity activity, ProgressDialog progressDialog) {
		this.handler = handler;
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	@Override
	public final void a(String response) {
		handler.post(new LogoutRunnable(this, activity, progressDialog));
	}

	@Override
	public final void a(IOException e) {
		handler.post(new LogoutFailedRunnable(activity, progressDialog));
	}
}
