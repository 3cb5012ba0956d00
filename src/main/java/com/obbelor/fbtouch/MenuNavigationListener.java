/*
 * Dialog list listener that loads one of nine fixed mobile-site pages in the WebView according to
 * the chosen index. It then tells a NavigateListener and shows a wait toast.
 */
package com.obbelor.fbtouch;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.Toast;

final class MenuNavigationListener implements DialogInterface.OnClickListener {
	
	private final WebView webView;
	private final NavigateListener listener;
	private final Context context;
	
	MenuNavigationListener(WebView view, NavigateListener listener, Context context) {
		this.webView = view;
		this.listener = listener;
		this.context = context;
	}
	
	public final void onClick(DialogInterface dialog, int selected) {
		// Indices 0 to 8 map to home, profile, notifications, nearby friends, photo stories,
		// messages, events, friends and search; any other index loads nothing but still runs the
		// steps below.
		switch (selected) {
			case 0:
				webView.loadUrl("http://touch.facebook.com/");
				break;
			case 1:
				webView.loadUrl("http://touch.facebook.com/profile.php");
				break;
			case 2:
				webView.loadUrl("http://touch.facebook.com/notifications.php");				
				break;
			case 3:
				webView.loadUrl("http://touch.facebook.com/places/nearbyfriends.php");
				break;
			case 4:
				webView.loadUrl("http://touch.facebook.com/stories.php?tab=photos");
				break;
			case 5:
				webView.loadUrl("http://touch.facebook.com/messages");
				break;				
			case 6:
				webView.loadUrl("http://touch.facebook.com/eventhome.php");
				break;
			case 7:
				webView.loadUrl("http://touch.facebook.com/friends.php");
				break;
			case 8:
				webView.loadUrl("http://touch.facebook.com/search");
				break;
		}
		// Called as soon as loadUrl returns, so it runs while the page starts loading, not when
		// loading finishes.
		listener.onNavigate();
		Toast t = Toast.makeText(context, R.string.toast_please_wait, Toast.LENGTH_LONG);
		t.show();
	}
}
