package com.obbelor.fbtouch;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

final class GeolocationClickListener implements DialogInterface.OnClickListener {

	private final String origin;
	private final GeolocationPermissions.Callback callback;
	private final boolean allow;

	GeolocationClickListener(String origin, GeolocationPermissions.Callback callback, boolean allow) {
		this.origin = origin;
		this.callback = callback;
		this.allow = allow;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		callback.invoke(origin, allow, false);
	}
}
