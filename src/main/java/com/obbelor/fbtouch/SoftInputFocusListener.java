package com.obbelor.fbtouch;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

final class SoftInputFocusListener implements View.OnFocusChangeListener {

	private final ConfirmDialog confirmDialog;
	private final AlertDialog dialog;
	
	SoftInputFocusListener(ConfirmDialog confirmDialog, AlertDialog dialog) {
		this.confirmDialog = confirmDialog;
		this.dialog = dialog;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
}
