/*
 * Context menu action that opens url in whatever app handles a view intent; returning true marks
 * the click as consumed.
 */
package com.obbelor.fbtouch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

final class OpenUrlMenuListener implements MenuItem.OnMenuItemClickListener {

	private MainActivity activity;
	private Context context;
	private String url;
	
	public OpenUrlMenuListener(MainActivity activity, Context context, String url) {
		this.activity = activity;
		this.context = context;
		this.url = url;
	}	
	
	@Override
	public final boolean onMenuItemClick(MenuItem item){
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(i);
	    return true;
	}
}
