/*
 * Opens the given URL with a view intent when the dialog's store button is pressed; if no app can
 * handle it, the exception is swallowed and nothing happens.
 */
package com.obbelor.fbtouch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class MarketClickListener implements DialogInterface.OnClickListener {

	private final Context context;
	private final String url;
	
	MarketClickListener(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			context.startActivity(intent);
		}
		catch (Exception ex) {
			
		}		
	}	
}
