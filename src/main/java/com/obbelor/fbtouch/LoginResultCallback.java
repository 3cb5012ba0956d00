/*
 * Callback that receives the ConfirmDialog once the user completes it.
 */
package com.obbelor.fbtouch;

public interface LoginResultCallback {
	public void onComplete(ConfirmDialog dialog);
}
