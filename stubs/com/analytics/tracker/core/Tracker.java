// Stand-in for an analytics tracker library: the main screen's tracker, used as the HTTP client.
package com.analytics.tracker.core;

public class Tracker extends com.b.a.a.b {
}
