// Stand-in for the social network's SDK: the listener of an async API request (com.a.a.g).
package com.a.a;

import java.io.IOException;

public interface k {
	void a(String response);

	void a(IOException e);
}
