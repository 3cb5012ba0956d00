/*
 * Shows a changelog page fetched over the network in a full-screen WebView, after applying the
 * screen orientation saved in the default shared preferences.
 */
package com.obbelor.fbtouch;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class ChangelogDialogActivity extends Activity {

	private WebView webView;
	
	private SharedPreferences preferences;
	

	@Override
	protected void onCreate(Bundle inSavedInstanceState) {
		
		super.onCreate(inSavedInstanceState);
		
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The orientation is stored as a string, with "0" as the default; a stored value that is
		// not an integer makes parseInt throw and the activity fails to open. It is applied before
		// the layout is inflated.
		AppUtils.setOrientation(this, Integer.parseInt(this.preferences.getString("PREF_SCREEN_ORIENTATION", "0")));
		
		this.setContentView(R.layout.changelog);
		
		this.webView = (WebView) findViewById(R.id.webview);
			
		WebSettings settings = webView.getSettings();
		
		settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSupportMultipleWindows(false);
        settings.setGeolocationEnabled(true);
        
        this.webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.setScrollbarFadingEnabled(true);
        this.webView.requestFocusFromTouch();
        this.webView.requestFocus(View.FOCUS_DOWN);
        // Activity implements View.OnCreateContextMenuListener, so the activity itself handles
        // long-press menus on the page.
        this.webView.setOnCreateContextMenuListener(this);
        
       	// The page is fetched again each time the activity is created.
       	this.webView.loadUrl("https://pastebin.com/raw.php?i=1GxhULXZ");
	
		
	}

}
