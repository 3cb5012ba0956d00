/*
 * Chrome client for MainActivity's WebView that turns page requests into native UI: a file picker
 * for uploads, a dialog for geolocation permission, and a dialog for JavaScript alerts. Each
 * dialog hands its answer back through a small listener that holds the WebView callback, so the
 * page waits until the user chooses.
 */
package com.obbelor.fbtouch;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class DialogWebChromeClient extends WebChromeClient {	

	private MainActivity activity;
	
	public DialogWebChromeClient(MainActivity activity) {
		super();
		this.activity = activity;
	}
	
	// The page's file chooser (the one-Uri form); MainActivity.onActivityResult hands the pick back.
	public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		activity.uploadCallback = uploadMsg;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("*/*");
		// The picked content returns to the activity under request code 1.
		activity.startActivityForResult(intent, 1);
	}
	
	@Override
	public void onGeolocationPermissionsShowPrompt(
			String origin, GeolocationPermissions.Callback callback) {		
		// Not cancelable, so the prompt can only close through OK or Cancel, and each passes
		// origin and its grant choice to GeolocationClickListener.
		new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.dialog_geolocation_msg, origin))
		.setPositiveButton(R.string.alert_button_ok, new GeolocationClickListener(origin, callback, true))
		.setNegativeButton(R.string.alert_button_cancel, new GeolocationClickListener(origin, callback, false))
		.setCancelable(false)
		.create().show();
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result)
	{
		AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
		b.setMessage(message)			
		.setPositiveButton(R.string.alert_button_ok, new ChromeConfirmClickListener(this, result))
		.setNegativeButton(R.string.alert_button_cancel, new ChromeCancelClickListener(this, result))
		.setCancelable(false)
		.create().show();		
		// Returning true tells the WebView that the alert is handled here. The JsResult must then
		// be confirmed or cancelled by one of the buttons, which is why the dialog cannot be
		// dismissed any other way.
		return true;
	}	
}
