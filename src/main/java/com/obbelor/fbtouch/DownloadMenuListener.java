package com.obbelor.fbtouch;

import android.content.Context;
import android.os.Environment;
import android.view.MenuItem;

final class DownloadMenuListener implements MenuItem.OnMenuItemClickListener {

	private MainActivity activity;
	private Context context;
	private String url;
	
	public DownloadMenuListener(MainActivity activity, Context context, String url) {
		this.activity = activity;
		this.context = context;
		this.url = url;
	}
	
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		new ImageDownloadTask(context).execute(Environment.DIRECTORY_DOWNLOADS, url);
		return true;
	}
}
