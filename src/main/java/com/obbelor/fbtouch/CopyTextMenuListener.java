/*
 * Context menu action that puts the given text on the clipboard through the older android.text
 * ClipboardManager, which is why the deprecation warning is suppressed; returning true marks the
 * click as consumed.
 */
package com.obbelor.fbtouch;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.MenuItem;

final class CopyTextMenuListener implements MenuItem.OnMenuItemClickListener {

	private MainActivity activity;
	private Context context;
	private CharSequence text;
	
	public CopyTextMenuListener(MainActivity activity, Context context, CharSequence text) {		
		this.activity = activity;
		this.context = context;
		this.text = text;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	    return true;
	}
}
