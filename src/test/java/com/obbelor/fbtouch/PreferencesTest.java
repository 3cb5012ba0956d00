/*
 * Checks the preference screen, the application's forced locale, the clear-cache and changelog
 * screens, and the version check under Robolectric. Tests write the default SharedPreferences
 * directly and watch the effects through shadows: requested orientation, window flags, toasts,
 * dialogs and started activities. The version-check test routes the app's fixed-URL HTTP client
 * through a local proxy by setting http.proxyHost and http.proxyPort, which
 * ShadowAbstractHttpClient makes that client honour. The @After hook clears those properties and
 * restores the default Locale, so later tests see neither.
 */
package com.obbelor.fbtouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Captured when the test instance is built, before any test changes it, so restore() can put
	 * it back.
	 */
	private final Locale defaultLocale = Locale.getDefault();

	@After
	public void restore() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		Locale.setDefault(defaultLocale);
	}

	/**
	 * Returns the language of the locale the resources are configured with, e.g. "fr" after
	 * setQualifiers("fr").
	 */
	private static String language(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	@Test
	public void preferencesHaveEveryKeyWithDefaultsAndChangesReachMain() {
		ActivityController<UserPreferences> controller = Robolectric.buildActivity(UserPreferences.class).setup();
		UserPreferences screen = controller.get();
		String[] keys = { "PREF_SCREEN_ORIENTATION", "PREF_SCREEN_ALWAYSON", "PREF_FULLSCREEN", "PREF_KICKSTART", "PREF_VOLUME_SCROLL",
				"PREF_CHAT_APP", "PREF_LOCALE", "PREF_NOTIFICATIONS_ENABLE", "PREF_NOTIFICATIONS_INTERVAL" };
		for (String key : keys) {
			assertNotNull(key, screen.findPreference(key));
		}
		// Opening the screen must store the default of every key, so the sorted dump lists exactly
		// these nine with their values.
		assertEquals("[PREF_CHAT_APP=0, PREF_FULLSCREEN=false, PREF_KICKSTART=false, PREF_LOCALE=en, PREF_NOTIFICATIONS_ENABLE=true, "
				+ "PREF_NOTIFICATIONS_INTERVAL=15, PREF_SCREEN_ALWAYSON=false, PREF_SCREEN_ORIENTATION=0, PREF_VOLUME_SCROLL=true]",
				sorted(prefs));
		List<String> targets = new ArrayList<String>();
		for (int i = 0; i < screen.getPreferenceScreen().getPreferenceCount(); i++) {
			Intent intent = screen.getPreferenceScreen().getPreference(i).getIntent();
			if (intent != null) {
				targets.add(intent.getComponent().getClassName());
			}
		}
		// Only two items carry intents, and they appear in this order.
		assertEquals(List.of(ClearCacheActivity.class.getName(), ChangelogDialogActivity.class.getName()), targets);

		// A change applies to the open screen at once ("2" gives landscape, "1" portrait) and sets
		// RESULT_OK. Pausing and resuming in between must leave the change listener working.
		prefs.edit().putString("PREF_SCREEN_ORIENTATION", "2").commit();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		controller.pause().resume();
		prefs.edit().putString("PREF_SCREEN_ORIENTATION", "1").commit();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());

		prefs.edit().putString("access_token", "token").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_preferences);
		prefs.edit().putString("PREF_SCREEN_ORIENTATION", "1").putBoolean("PREF_SCREEN_ALWAYSON", true).commit();
		// Returns an empty result to MainActivity for the intent it started from the menu. Since
		// the extras carry nothing, MainActivity must read orientation and keep-screen-on from the
		// preferences written just before.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	/**
	 * Lists the PREF_ entries as key=value in sorted order, so the result does not depend on the
	 * map's order, e.g. {PREF_LOCALE=en, PREF_KICKSTART=false} gives "[PREF_KICKSTART=false,
	 * PREF_LOCALE=en]". Keys without the prefix, such as access_token, and PREF_CURRENT_VERSION,
	 * which the version check writes, are left out.
	 */
	private static String sorted(SharedPreferences prefs) {
		List<String> entries = new ArrayList<String>();
		for (java.util.Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
			if (e.getKey().startsWith("PREF_") && !e.getKey().equals("PREF_CURRENT_VERSION")) {
				entries.add(e.getKey() + "=" + e.getValue());
			}
		}
		Collections.sort(entries);
		return entries.toString();
	}

	/**
	 * With the system language set to fr, clearing the locale must show no toast, while "en", a
	 * language other than the system's, must show the locale-changed toast.
	 */
	@Test
	public void localeChangeToAnotherLanguageShowsToast() {
		RuntimeEnvironment.setQualifiers("fr");
		Robolectric.buildActivity(UserPreferences.class).setup();
		prefs.edit().putString("PREF_LOCALE", "").commit();
		assertNull(ShadowToast.getTextOfLatestToast());
		prefs.edit().putString("PREF_LOCALE", "en").commit();
		assertEquals(app.getString(R.string.toast_locale_changed), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds a second application on the same base context and runs onCreate, so onCreate reads
	 * the preferences as they are at that moment. attach is not public, hence the reflective call.
	 */
	private FBTouchApplication startApp() {
		FBTouchApplication fresh = new FBTouchApplication();
		ReflectionHelpers.callInstanceMethod(Application.class, fresh, "attach",
				ReflectionHelpers.ClassParameter.from(Context.class, app.getBaseContext()));
		fresh.onCreate();
		return fresh;
	}

	/**
	 * Under fr qualifiers the default PREF_LOCALE forces English, and a configuration change to
	 * French is turned back to en. With PREF_LOCALE empty, a new instance follows the system (fr)
	 * and leaves a change to German untouched.
	 */
	@Test
	@Config(qualifiers = "fr")
	public void applicationForcesLocaleAndKeepsItSystemLanguageWhenEmpty() {
		assertEquals("en", language(app));
		Configuration changed = new Configuration(app.getResources().getConfiguration());
		changed.locale = Locale.FRENCH;
		app.onConfigurationChanged(changed);
		assertEquals("en", language(app));

		RuntimeEnvironment.setQualifiers("fr");
		prefs.edit().putString("PREF_LOCALE", "").commit();
		FBTouchApplication followsSystem = startApp();
		assertEquals("fr", language(followsSystem));
		changed = new Configuration(app.getResources().getConfiguration());
		changed.locale = Locale.GERMAN;
		followsSystem.onConfigurationChanged(changed);
		assertEquals("de", changed.locale.getLanguage());
	}

	/**
	 * OK hides itself and Cancel and shows the done text and Close; Close or Cancel finishes the
	 * screen.
	 */
	@Test
	public void clearCacheOkShowsDoneCancelAndCloseFinish() {
		ClearCacheActivity screen = Robolectric.buildActivity(ClearCacheActivity.class).setup().get();
		View ok = screen.findViewById(R.id.clearcache_ok);
		View close = screen.findViewById(R.id.clearcache_close);
		ok.performClick();
		assertEquals(View.GONE, ok.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.clearcache_cancel).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.clearcache_complete_text).getVisibility());
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertTrue(screen.isFinishing());

		ClearCacheActivity cancelled = Robolectric.buildActivity(ClearCacheActivity.class).setup().get();
		cancelled.findViewById(R.id.clearcache_cancel).performClick();
		assertTrue(cancelled.isFinishing());
	}

	@Test
	public void changelogScreenLoadsTheChangelog() {
		ChangelogDialogActivity screen = Robolectric.buildActivity(ChangelogDialogActivity.class).setup().get();
		assertEquals("https://pastebin.com/raw.php?i=1GxhULXZ", shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/**
	 * The client package is loaded through Robolectric's instrumenting class loader so that
	 * ShadowAbstractHttpClient can replace its route planner; otherwise the client would go to the
	 * real hosts.
	 */
	@Test
	@Config(instrumentedPackages = "org.apache.http.impl.client", shadows = ShadowAbstractHttpClient.class)
	public void checksShowChangelogOnceAfterUpdateAndNewerVersion() throws Exception {
		List<String> requested = Collections.synchronizedList(new ArrayList<String>());
		// A single local server acts as the proxy for both fixed URLs. Requests for the changelog
		// paste (1GxhULXZ) get HTML, and every other request gets a "version;apk-url" line
		// announcing 9.9.
		HttpServer proxy = LocalServer.start(exchange -> {
			String uri = exchange.getRequestURI().toString();
			requested.add(uri);
			LocalServer.answer(exchange, 200, uri.contains("1GxhULXZ") ? "<b>New</b> things" : "9.9;http://example.com/new.apk");
		});
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
		try {
			// A stored 2.5 against the app's 2.6 makes LoginActivity treat the start as an update:
			// it stores 2.6 and shows the changelog, and the newer 9.9 adds an update dialog. Both
			// dialogs appear only after background requests return, hence the wait for two.
			prefs.edit().putString("PREF_CURRENT_VERSION", "2.5").commit();
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
			LocalServer.await(() -> ShadowAlertDialog.getShownDialogs().size() == 2);
			assertEquals("2.6", prefs.getString("PREF_CURRENT_VERSION", null));
			List<AlertDialog> dialogs = new ArrayList<AlertDialog>();
			for (android.app.Dialog d : ShadowAlertDialog.getShownDialogs()) {
				dialogs.add((AlertDialog) d);
			}
			assertEquals(2, dialogs.size());
			for (AlertDialog dialog : dialogs) {
				TextView changelog = (TextView) dialog.findViewById(R.id.changelog);
				if (changelog != null) {
					assertEquals("New things", changelog.getText().toString());
				} else {
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
					shadowOf(Looper.getMainLooper()).idle();
					assertEquals("http://example.com/new.apk", shadowOf(login).getNextStartedActivity().getDataString());
				}
			}

			// A second LoginActivity, now with 2.6 stored, may only check the version: three
			// requests in all, one of them for the changelog. The sleep gives an unwanted fourth
			// request time to arrive before the count is checked.
			Robolectric.buildActivity(LoginActivity.class).setup();
			LocalServer.await(() -> requested.size() == 3);
			Thread.sleep(200);
			assertEquals(3, requested.size());
			int changelogRequests = 0;
			for (String uri : requested) {
				changelogRequests += uri.contains("1GxhULXZ") ? 1 : 0;
			}
			assertEquals(1, changelogRequests);
		} finally {
			proxy.stop(0);
		}

		int shown = ShadowAlertDialog.getShownDialogs().size();
		// An equal version, an older one, or an answer that is not a version line must show no
		// dialog.
		new VersionCheckListener("2.6", app).onSuccess("2.6;http://example.com/same.apk");
		new VersionCheckListener("2.6", app).onSuccess("2.5;http://example.com/old.apk");
		new VersionCheckListener("2.6", app).onSuccess("Not found");
		assertEquals(shown, ShadowAlertDialog.getShownDialogs().size());
	}
}
