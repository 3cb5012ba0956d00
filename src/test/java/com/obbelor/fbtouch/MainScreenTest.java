package com.obbelor.fbtouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static final String HOME = "http://touch.facebook.com/";

	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private ActivityController<MainActivity> start(Intent intent) {
		prefs.edit().putString("access_token", "token").commit();
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.webview);
	}

	private static String lastUrl(Activity activity) {
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	@Test
	public void startUrlTipAndNewIntent() {
		Intent intent = new Intent().putExtra("EXTRA_START_URL", "https://touch.facebook.com/messages");
		MainActivity main = start(intent).get();
		assertEquals("https://touch.facebook.com/messages", lastUrl(main));

		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs.getBoolean("PREF_SHOWTIP", true));

		ActivityController<MainActivity> other = start(new Intent().putExtra("EXTRA_START_URL", "javascript:alert(1)"));
		assertEquals(HOME, lastUrl(other.get()));
		other.newIntent(new Intent().putExtra("EXTRA_START_URL", "http://touch.facebook.com/friends.php"));
		assertEquals("http://touch.facebook.com/friends.php", lastUrl(other.get()));
		other.newIntent(new Intent().putExtra("EXTRA_START_URL", "file:///etc/passwd"));
		assertEquals("http://touch.facebook.com/friends.php", lastUrl(other.get()));
	}

	@Test
	public void pageFinishedHidesProgressErrorPageRefreshesHome() {
		MainActivity main = start(new Intent()).get();
		WebView webView = webView(main);
		View progress = main.findViewById(R.id.progressbar);
		shadowOf(webView).getWebViewClient().onPageFinished(webView, HOME);
		assertEquals(View.GONE, progress.getVisibility());

		webView.loadUrl("http://touch.facebook.com/profile.php");
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", "http://touch.facebook.com/profile.php");
		assertEquals("file:///android_asset/error.html", lastUrl(main));
		shadowOf(main).clickMenuItem(R.id.menu_refresh);
		assertEquals(HOME, lastUrl(main));
		assertEquals(View.VISIBLE, progress.getVisibility());
	}

	@Test
	public void optionsMenuItems() {
		MainActivity main = start(new Intent()).get();
		shadowOf(main).clickMenuItem(R.id.menu_profile);
		assertEquals("http://touch.facebook.com/profile.php", lastUrl(main));
		shadowOf(main).clickMenuItem(R.id.menu_newsfeed);
		assertEquals(HOME, lastUrl(main));
		shadowOf(main).clickMenuItem(R.id.menu_notifications);
		assertTrue(lastUrl(main).startsWith("javascript:"));

		String[] shortcuts = { HOME, "http://touch.facebook.com/profile.php", "http://touch.facebook.com/notifications.php",
				"http://touch.facebook.com/places/nearbyfriends.php", "http://touch.facebook.com/stories.php?tab=photos",
				"http://touch.facebook.com/messages", "http://touch.facebook.com/eventhome.php",
				"http://touch.facebook.com/friends.php", "http://touch.facebook.com/search" };
		for (int i = 0; i < shortcuts.length; i++) {
			shadowOf(main).clickMenuItem(R.id.menu_shortcuts);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(9, dialog.getListView().getAdapter().getCount());
			shadowOf(dialog).clickOnItem(i);
			assertEquals(shortcuts[i], lastUrl(main));
		}

		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(main).clickMenuItem(R.id.menu_chat);
		AlertDialog market = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.alert_fbmessenger_notfound_title), shadowOf(market).getTitle());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		click(market, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://search?q=pname:com.facebook.orca", shadowOf(main).getNextStartedActivity().getDataString());

		shadowOf(main).clickMenuItem(R.id.menu_preferences);
		assertEquals(UserPreferences.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void searchKeyAndEnterLoadSearchUrl() {
		MainActivity main = start(new Intent()).get();
		main.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.search_txt)).setText("cats");
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://touch.facebook.com/#!/search/?query=cats", lastUrl(main));

		main.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = (EditText) dialog.findViewById(R.id.search_txt);
		field.setText("dogs");
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("http://touch.facebook.com/#!/search/?query=dogs", lastUrl(main));
		assertFalse(dialog.isShowing());
	}

	private ContextMenuBuilder contextMenu(MainActivity main, int type, String extra) {
		WebView webView = webView(main);
		shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
		ContextMenuBuilder menu = new ContextMenuBuilder(main);
		main.onCreateContextMenu(menu, webView, null);
		return menu;
	}

	@Test
	public void contextMenuShowsTheGroupOfTheHitAndItsItemsAct() {
		MainActivity main = start(new Intent()).get();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		Object[][] cases = {
			{ WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://example.com/page", R.id.context_anchor_share, R.id.context_anchor_copy, null },
			{ WebView.HitTestResult.IMAGE_TYPE, "http://example.com/pic.png", R.id.context_image_view, 0, "http://example.com/pic.png" },
			{ WebView.HitTestResult.PHONE_TYPE, "5551234", R.id.context_phone_dial, R.id.context_phone_copy, "tel:5551234" },
			{ WebView.HitTestResult.GEO_TYPE, "1 Main St", R.id.context_geo_map, R.id.context_geo_copy, "geo:0,0?q=1+Main+St" },
			{ WebView.HitTestResult.EMAIL_TYPE, "a@example.com", R.id.context_email_send, R.id.context_email_copy, "mailto:a@example.com" },
		};
		int[] items = { R.id.context_anchor_share, R.id.context_image_view, R.id.context_phone_dial, R.id.context_geo_map, R.id.context_email_send };
		for (Object[] c : cases) {
			String extra = (String) c[1];
			ContextMenuBuilder menu = contextMenu(main, (Integer) c[0], extra);
			for (int item : items) {
				assertEquals(extra, item == (Integer) c[2], menu.findItem(item).isVisible());
			}
			menu.performIdentifierAction((Integer) c[2], 0);
			Intent started = shadowOf(main).getNextStartedActivity();
			if (c[4] == null) {
				assertEquals(Intent.ACTION_SEND, started.getAction());
				assertEquals(extra, started.getStringExtra(Intent.EXTRA_TEXT));
			} else {
				assertEquals(Intent.ACTION_VIEW, started.getAction());
				assertEquals(c[4], started.getDataString());
			}
			if ((Integer) c[3] != 0) {
				menu.performIdentifierAction((Integer) c[3], 0);
				assertEquals(extra, clipboard.getText().toString());
			}
		}
		ContextMenuBuilder both = contextMenu(main, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "http://example.com/a.png");
		assertTrue(both.findItem(R.id.context_anchor_copy).isVisible() && both.findItem(R.id.context_image_save).isVisible());
		assertEquals(0, contextMenu(main, WebView.HitTestResult.UNKNOWN_TYPE, null).size());
	}

	private Notification awaitNotification() throws InterruptedException {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		LocalServer.await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		nm.cancelAll();
		return notification;
	}

	@Test
	public void imageSaveDownloadsIntoDownloadsAndNotifies() throws Exception {
		HttpServer server = LocalServer.start(exchange -> LocalServer.answer(exchange, 200, "PNGDATA"));
		try {
			MainActivity main = start(new Intent()).get();
			contextMenu(main, WebView.HitTestResult.IMAGE_TYPE, LocalServer.url(server) + "/img/pic.png?size=big")
					.performIdentifierAction(R.id.context_image_save, 0);
			assertEquals(app.getString(R.string.image_download_completed), awaitNotification().tickerText);
			File saved = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/pic.png");
			assertEquals("PNGDATA", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));

			contextMenu(main, WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1:1/gone.png").performIdentifierAction(R.id.context_image_save, 0);
			assertEquals(app.getString(R.string.image_download_failed), awaitNotification().tickerText);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void pageDialogsAndUpload() {
		MainActivity main = start(new Intent()).get();
		WebView webView = webView(main);
		DialogWebChromeClient chrome = (DialogWebChromeClient) shadowOf(webView).getWebChromeClient();
		boolean[] completed = new boolean[1];
		JsResult ok = new JsResult(r -> completed[0] = true);
		chrome.onJsAlert(webView, HOME, "Hello", ok);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(completed[0] && ok.getResult());
		JsResult cancel = new JsResult(r -> { });
		chrome.onJsAlert(webView, HOME, "Hello", cancel);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(cancel.getResult());

		List<String> answers = new ArrayList<String>();
		GeolocationPermissions.Callback asked = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);
		chrome.onGeolocationPermissionsShowPrompt(HOME, asked);
		assertTrue(answers.isEmpty());
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		chrome.onGeolocationPermissionsShowPrompt(HOME, asked);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(List.of(HOME + " true false", HOME + " false false"), answers);

		Uri[] picked = new Uri[1];
		chrome.openFileChooser(uri -> picked[0] = uri);
		org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
		assertEquals(1, request.requestCode);
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		assertEquals(Uri.parse("content://media/1"), picked[0]);
	}

	@Test
	public void aboutShowsVersionAndRateOpensMarket() {
		MainActivity main = start(new Intent()).get();
		shadowOf(main).clickMenuItem(R.id.menu_about);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.about_version)).getText().toString().startsWith("Version 2.6"));
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.obbelor.fbtouch", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void failureWhileBuildingTheScreenSendsAnErrorReport() {
		prefs.edit().putString("access_token", "token").putString("PREF_SCREEN_ORIENTATION", "sideways").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent report = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, report.getAction());
		assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).contains("NumberFormatException"));
	}

	@Test
	public void backGoesBackThenTwiceExitsVolumeKeysPage() {
		MainActivity main = start(new Intent()).get();
		shadowOf(webView(main)).pushEntryToHistory(HOME);
		shadowOf(webView(main)).pushEntryToHistory("http://touch.facebook.com/profile.php");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(HOME, webView(main).getOriginalUrl());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(app.getString(R.string.toast_back_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());

		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		prefs.edit().putBoolean("PREF_VOLUME_SCROLL", false).commit();
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
	}

	@Test
	public void adHiddenOnDismissShownAfterKickstartResume() {
		ActivityController<MainActivity> controller = start(new Intent());
		MainActivity main = controller.get();
		View ad = main.findViewById(R.id.adView);
		new AdDismissListener(main).onDismissScreen(MainActivity.adView);
		assertEquals(View.GONE, ad.getVisibility());
		prefs.edit().putBoolean("PREF_KICKSTART_RESUME", true).commit();
		controller.pause().resume();
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertFalse(prefs.getBoolean("PREF_KICKSTART_RESUME", true));
	}
}
