/*
 * Login screen whose login and exit buttons share one click listener, and which starts the
 * changelog and latest-version checks each time it is opened.
 */
package com.obbelor.fbtouch;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;

public class LoginActivity extends Activity {

	private View.OnClickListener clickListener;

	public LoginActivity() {
		// Built in the constructor because it needs only the activity reference, not any views, so
		// it is ready before onCreate assigns it to the buttons.
		clickListener = new LoginClickListener(this);
	}

	@Override
	protected void onCreate(Bundle inSavedInstanceState) {
		super.onCreate(inSavedInstanceState);
		setContentView(R.layout.login);
		findViewById(R.id.login_btn).setOnClickListener(clickListener);
		findViewById(R.id.exit_btn).setOnClickListener(clickListener);
		AsyncHttpClient client = new AsyncHttpClient();
		// Both version checks run on every open of the login screen and share one client.
		AppUtils.showChangelogIfUpdated(this, client);
		AppUtils.checkLatestVersion(this, client);
	}
}
