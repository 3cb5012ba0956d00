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
	private final Button closeButton;
	private final Button doneButton;
	
	ClearCacheClickListener(ClearCacheActivity activity, Button clearButton, Button closeButton, TextView statusText, Button doneButton) {
		this.activity = activity;		
		this.clearButton = clearButton;
		this.closeButton = closeButton;
		this.statusText= statusText;
		this.doneButton = doneButton;
	}
	
	@Override
	public final void onClick(View v) {
		WebView web = new WebView(v.getContext());
		web.clearCache(true);
		web.clearHistory();
		Log.i("FBTouch", "Cache cleared.");
		clearButton.setVisibility(View.GONE);
		closeButton.setVisibility(View.GONE);
		statusText.setVisibility(View.VISIBLE);
		doneButton.setVisibility(View.VISIBLE);		
	}
}
