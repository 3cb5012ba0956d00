package com.obbelor.fbtouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An OK/Cancel dialog that reports to its callback which button closed it.
 */
public abstract class ConfirmDialog implements DialogInterface.OnClickListener {

	public boolean confirmed;
	public int dialogId;
	public String title;
	protected final Context context;
	protected AlertDialog.Builder builder;
	protected String okButtonText;
	private final LoginResultCallback callback;
	
	public ConfirmDialog(Activity activity, LoginResultCallback callback) {
		this.context = activity;
		this.callback = callback;
	}
	
	public final void show() {
		builder = new AlertDialog.Builder(context).setTitle(title);
		setUpButtons();
		AlertDialog dialog = builder.create();
		onDialogCreated(dialog);
		dialog.show();
	}
	
	protected void setUpButtons() {
		okButtonText = context.getString(R.string.alert_button_ok);
		builder.setPositiveButton(okButtonText, this);
		builder.setNegativeButton(R.string.alert_button_cancel, this);
	}
	
	protected void onDialogCreated(AlertDialog dialog) {
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		confirmed = which == DialogInterface.BUTTON_POSITIVE;
		callback.onComplete(this);
	}
}
