package com.obbelor.fbtouch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

final class EnterKeyListener implements View.OnKeyListener {

	private final ConfirmDialog confirmDialog;
	private final AlertDialog dialog;
	
	EnterKeyListener(ConfirmDialog confirmDialog, AlertDialog dialog) {
		this.confirmDialog = confirmDialog;
		this.dialog = dialog;
	}
	
	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
			confirmDialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			dialog.dismiss();
			return true;
		}
		return false;
	}
}
