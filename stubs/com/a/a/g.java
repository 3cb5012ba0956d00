// Stand-in for the social network's SDK async runner: logout on a background thread.
package com.a.a;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class g {

	private final m session;

	public g(m session) {
		this.session = session;
	}

	/** Expires the session through the API; ends it when the API answers. */
	public void a(Context context, final k listener) {
		new Thread() {
			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putString("method", "auth.expireSession");
				try {
					String response = session.a(params);
					session.a((String) null);
					session.a(0L);
					listener.a(response);
				} catch (IOException e) {
					listener.a(e);
				}
			}
		}.start();
	}
}
