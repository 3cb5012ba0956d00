package com.obbelor.fbtouch;

import android.content.DialogInterface;

final class RateClickListener implements DialogInterface.OnClickListener {

	private final MainActivity activity;
	
	RateClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new MarketClickListener("market://details?id=" + activity.getPackageName(), activity).onClick(dialog, which);
	}
}
