/*
 * OK button for the JavaScript alert dialog built by DialogWebChromeClient; confirming the
 * JsResult lets the page's script continue.
 */
package com.obbelor.fbtouch;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class ChromeConfirmClickListener implements DialogInterface.OnClickListener
{	
	private DialogWebChromeClient chromeClient;
	private final JsResult result;

	ChromeConfirmClickListener(DialogWebChromeClient chromeClient, final JsResult result)
	{
		this.chromeClient = chromeClient;
		this.result = result;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		result.confirm();
	}
}
