/*
 * A ConfirmDialog variant holding a text field for a search query. setUpButtons relabels the
 * positive button, and onDialogCreated inflates the field and wires its focus and Enter key
 * listeners. onClick copies the typed text into the public searchText field before the base class
 * handles the click.
 */
package com.obbelor.fbtouch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public final class SearchDialog extends ConfirmDialog {

	public String searchText;
	private EditText searchField;
	
	public SearchDialog(Activity activity, LoginResultCallback callback) {
		super(activity, callback);
	}

	@Override
	protected final void setUpButtons() {
		super.setUpButtons();
		okButtonText = context.getString(R.string.alert_button_search);
		// Registered after super.setUpButtons, so this label and listener replace whatever the
		// base class set for the positive button.
		builder.setPositiveButton(okButtonText, this);
	}

	@Override
	protected final void onDialogCreated(AlertDialog dialog) {
		super.onDialogCreated(dialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_search, null);	
		searchField = (EditText) view.findViewById(R.id.search_txt);
		searchField.setOnFocusChangeListener(new SoftInputFocusListener(this, dialog));
		searchField.setOnKeyListener(new EnterKeyListener(this, dialog));
		// Zero spacing lets the inflated layout fill the dialog's content area without extra
		// padding.
		dialog.setView(view, 0, 0, 0, 0);
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Read before super.onClick, so searchText is already set when the base class reacts to
		// the click.
		searchText = searchField.getText().toString();
		super.onClick(dialog, which);
	}
}
