/*
 * Click handler for the login screen's login and exit buttons.
 */
package com.obbelor.fbtouch;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {

	final LoginActivity activity;
	
	LoginClickListener(LoginActivity parent) {
		this.activity = parent;
	}
	
	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_btn:
				LoginDialogListener listener = new LoginDialogListener(this, v);
				com.a.a.m facebook = FacebookUtils.getSession(activity);
				// The login flow with these permissions starts only when no saved session can be
				// restored; otherwise the click does nothing.
				if (!FacebookUtils.hasSavedSession(activity)) {
					facebook.a(activity, new String[] {"manage_notifications", "publish_stream", "read_mailbox",
							"offline_access"}, listener);
				}
				break;
			case R.id.exit_btn:
				activity.finish();
				break;
		}
	}
}
