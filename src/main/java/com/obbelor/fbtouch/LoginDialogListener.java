package com.obbelor.fbtouch;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

final class LoginDialogListener implements com.a.a.d {

	private final LoginClickListener listener;
	private final View view;
	
	LoginDialogListener(LoginClickListener listener, View view) {
		this.listener = listener;
		this.view = view;
	}

	@Override
	public final void a(Bundle values) {
		long expiresIn = Long.parseLong(values.getString("expires_in", "0"));
		long expires = expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000;
		PreferenceManager.getDefaultSharedPreferences(listener.activity).edit()
			.putString("access_token", values.getString("access_token"))
			.putLong("access_expires", expires)
			.commit();
		listener.activity.startActivity(new Intent(listener.activity, MainActivity.class));
		listener.activity.finish();
	}
}
