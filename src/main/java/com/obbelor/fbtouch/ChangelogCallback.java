/*
 * Handles the changelog download started by AppUtils.showChangelogIfUpdated. On success it renders
 * the response body as HTML inside a scrollable layout and shows it in a dialog with one OK
 * button.
 */
package com.obbelor.fbtouch;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;

final class ChangelogCallback extends AsyncHttpResponseHandler {

	private final Context context;
	
	ChangelogCallback(Context context) {
		this.context = context;
	}

	@Override
	public final void onSuccess(String response) {
		super.onSuccess(response);
		Log.i("FBTouch", "Changelog (raw) :" + response);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because the dialog supplies its own container through setView.
		ScrollView changelog = (ScrollView) inflater.inflate(R.layout.alertdialog_changelog, null, false);
		TextView txtChangelog = (TextView) changelog.findViewById(R.id.changelog);
		// The body is parsed as HTML, and the link movement method makes its links tappable inside
		// the dialog.
		txtChangelog.setText(Html.fromHtml(response));
		txtChangelog.setMovementMethod(LinkMovementMethod.getInstance());
		new AlertDialog.Builder(context).setTitle(R.string.dialog_changelog_title)
			.setView(changelog)			
			.setPositiveButton(R.string.alert_button_ok, null)
			.show();					
	}
}
