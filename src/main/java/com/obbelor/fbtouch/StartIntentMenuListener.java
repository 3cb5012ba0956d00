package com.obbelor.fbtouch;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

final class StartIntentMenuListener implements MenuItem.OnMenuItemClickListener {

	private MainActivity activity;
	private Context context;
	private Intent intent;
	
	public StartIntentMenuListener(MainActivity activity, Context context, Intent intent) {
		this.activity = activity;
		this.context = context;
		this.intent = intent;
	}
	
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		context.startActivity(intent);
		return true;
	}
}
