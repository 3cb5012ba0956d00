/*
 * Callback run by MenuNavigationListener right after it starts loading a page.
 */
package com.obbelor.fbtouch;

public interface NavigateListener {
	public void onNavigate();
}
