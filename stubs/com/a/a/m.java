// Stand-in for the social network's SDK session object (com.a.a.m), written from the app's calls.
// The REST call is real; sign-in is a plain stand-in of the sign-in service that grants a session.
package com.a.a;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

public class m {

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public m(String appId) {
		this.appId = appId;
	}

	public void a(String accessToken) {
		this.accessToken = accessToken;
	}

	public void a(long accessExpires) {
		this.accessExpires = accessExpires;
	}

	/** Whether the session is valid: a token, and no expiry or one in the future. */
	public boolean a() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/** GETs the REST endpoint (system property sdk.rest.url) with the params, format=json and the token. */
	public String a(Bundle params) throws MalformedURLException, IOException {
		StringBuilder url = new StringBuilder(System.getProperty("sdk.rest.url", "https://api.facebook.com/restserver.php"));
		url.append("?format=json");
		if (accessToken != null) {
			url.append("&access_token=").append(URLEncoder.encode(accessToken, "UTF-8"));
		}
		for (String key : params.keySet()) {
			url.append('&').append(key).append('=').append(URLEncoder.encode(params.getString(key), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		try {
			return IOUtils.toString(connection.getInputStream(), "UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/** Sign-in stand-in: grants a session that never expires and hands it to the listener. */
	public void a(Activity activity, String[] permissions, d listener) {
		accessToken = appId + "|" + UUID.randomUUID();
		accessExpires = 0;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", "0");
		listener.a(values);
	}
}
