// Stand-in for an async HTTP client library: the response handler of com.b.a.a.b.
package com.b.a.a;

public class c {

	/** Success hook: gets the body of a 2xx answer on the main thread. */
	public void a(String response) {
	}
}
