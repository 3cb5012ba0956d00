/*
 * Replaces the route planner of AbstractHttpClient with one driven by ProxySelector.getDefault(),
 * which follows the http.proxyHost and http.proxyPort system properties. It takes effect only in
 * tests that name it in @Config with the client's package instrumented.
 */
package com.obbelor.fbtouch;

import java.net.ProxySelector;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Routes the async HTTP client through the JVM's proxy settings, so a test can point its fixed URLs at a local server. */
@Implements(value = AbstractHttpClient.class, isInAndroidSdk = false)
public class ShadowAbstractHttpClient {

	@RealObject
	private AbstractHttpClient client;

	@Implementation
	protected HttpRoutePlanner createHttpRoutePlanner() {
		return new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault());
	}
}
