/*
 * Clears the WebView cache when the Clear button is pressed. It then switches the screen from its
 * confirm state, with Clear and Cancel, to its done state, with a status text and a Close button.
 */
package com.obbelor.fbtouch;

import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

final class ClearCacheClickListener implements View.OnClickListener {

	private ClearCacheActivity activity;
	private final TextView statusText;
	private final Button clearButton;
	private final Button cancelButton;
	private final Button closeButton;
	
	ClearCacheClickListener(ClearCacheActivity activity, Button clearButton, Button cancelButton, TextView statusText, Button closeButton) {
		this.activity = activity;		
		this.clearButton = clearButton;
		this.cancelButton = cancelButton;
		this.statusText= statusText;
		this.closeButton = closeButton;
	}
	
	@Override
	public final void onClick(View v) {
		WebView web = new WebView(v.getContext());
		// A temporary WebView is enough here because clearCache(true) empties the cache shared by
		// the whole app, disk files included.
		web.clearCache(true);
		web.clearHistory();
		Log.i("FBTouch", "Cache cleared.");
		clearButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		statusText.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.VISIBLE);		
	}
}
