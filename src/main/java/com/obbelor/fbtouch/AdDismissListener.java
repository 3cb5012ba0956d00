package com.obbelor.fbtouch;

import android.view.View;

import com.google.ads.AdListener;
import com.google.ads.AdView;

final class AdDismissListener implements AdListener {

	private final MainActivity activity;
	
	AdDismissListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDismissScreen(AdView ad) {
		MainActivity.adView.setVisibility(View.GONE);
	}
}
