/*
 * Dialog button listener that turns the tip off by storing PREF_SHOWTIP as false in default
 * preferences; commit writes synchronously, so the flag is saved before the handler returns.
 */
package com.obbelor.fbtouch;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class TipDismissListener implements DialogInterface.OnClickListener {
	
	private final Context context;
	
	TipDismissListener(Context context) {
		this.context = context;
	}
	public final void onClick(DialogInterface dialog, int selected) {
		SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = appPrefs.edit();
		prefsEditor.putBoolean("PREF_SHOWTIP", false);
        prefsEditor.commit();
	}
}
