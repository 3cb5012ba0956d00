/*
 * Dialog button listener that opens a fixed web page with a view intent; any failure to start the
 * activity is swallowed, so the click then does nothing.
 */
package com.obbelor.fbtouch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class BlogClickListener implements DialogInterface.OnClickListener {

	private final Context context;
	
	BlogClickListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-news.example/"));
		try {
			context.startActivity(intent);
		}
		catch (Exception ex) {
			
		}		
	}	
}
