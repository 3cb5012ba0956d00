/*
 * Launches the app the way a launcher would and follows each activity intent in turn. Each
 * activity is built and driven to visible unless it is already finishing after onCreate. The main
 * looper is then idled so posted work runs, and the next started activity is taken, until there is
 * none or it has no component. It then prints the front activity, its WebView URL and the latest
 * dialog.
 */
package com.obbelor.fbtouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as a launcher does, in its host Robolectric, follows the activities it starts and
 * prints what is in front. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity front = null;
		while (intent != null && intent.getComponent() != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
			if (!controller.get().isFinishing()) {
				controller.start().postCreate(null).resume().visible();
			}
			shadowOf(Looper.getMainLooper()).idle();
			front = controller.get();
			intent = shadowOf(app).getNextStartedActivity();
		}
		// An intent left here has no component, so it can't be built and is only printed.
		if (intent != null) {
			System.out.println("Started: " + intent);
		}
		System.out.println("In front: " + front.getClass().getName());
		WebView webView = (WebView) front.findViewById(R.id.webview);
		if (webView != null) {
			System.out.println("WebView URL: " + webView.getUrl());
		}
		// The latest dialog may come from any activity in the chain, not only the one in front.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
	}
}
