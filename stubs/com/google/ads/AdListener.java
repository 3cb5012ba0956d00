// Stand-in for the ad network's SDK (no ad is fetched): the ad's callback.
package com.google.ads;

public interface AdListener {
	/** The full-screen ad was dismissed. */
	void onDismissScreen(AdView ad);
}
