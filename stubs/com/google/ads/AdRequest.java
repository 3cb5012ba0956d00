// Stand-in for the ad network's SDK (no ad is fetched): an ad request with its keywords.
package com.google.ads;

import java.util.Set;

public class AdRequest {

	private Set<String> keywords;

	public void setKeywords(Set<String> keywords) {
		this.keywords = keywords;
	}
}
