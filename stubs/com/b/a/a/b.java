// Stand-in for an async HTTP client library: GETs a URL on a background thread.
package com.b.a.a;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.IOUtils;

public class b {

	/** GETs the url; a 2xx body goes to the handler on the main looper, a failure is logged and dropped. */
	public void a(final String url, final c handler) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					int status = connection.getResponseCode();
					if (status / 100 != 2) {
						throw new IOException("HTTP " + status);
					}
					final String body = IOUtils.toString(connection.getInputStream(), "UTF-8");
					connection.disconnect();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							handler.a(body);
						}
					});
				} catch (Exception e) {
					Log.w("AsyncHttp", "GET " + url + " failed", e);
				}
			}
		}.start();
	}
}
