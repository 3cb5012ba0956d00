// Stand-in for the social network's SDK: the listener that sign-in (com.a.a.m) hands the session to.
package com.a.a;

import android.os.Bundle;

public interface d {
	void a(Bundle values);
}
