/*
 * View click handler that finishes the ClearCacheActivity it was given.
 */
package com.obbelor.fbtouch;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

	private ClearCacheActivity activity;
	
	BackClickListener(ClearCacheActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
