package com.obbelor.fbtouch;

import android.content.DialogInterface;

final class LogoutClickListener implements DialogInterface.OnClickListener {

	private final MainActivity activity;
	
	LogoutClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		FacebookUtils.logout(activity, MainActivity.handler);
	}
}
