package com.obbelor.fbtouch;

import android.content.Context;
import android.content.DialogInterface;

final class OpenUrlClickListener implements DialogInterface.OnClickListener {

	private final VersionCheckListener listener;
	private final String url;
	private final Context context;
	
	OpenUrlClickListener(VersionCheckListener listener, String url, Context context) {
		this.listener = listener;
		this.url = url;
		this.context = context;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new MarketClickListener(url, context).onClick(dialog, which);
	}
}
