/*
 * View click handler that closes the given ClearCacheActivity when clicked.
 */
package com.obbelor.fbtouch;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {

	private ClearCacheActivity activity;
	
	FinishClickListener(ClearCacheActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {		
		activity.finish();
	}
}
