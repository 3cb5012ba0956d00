/*
 * Checks notification polling by driving NotificationService, the home-screen widget and
 * MainActivity under Robolectric. Each test starts the service through startService, which waits
 * for the static NotificationService.handling flag to clear. It then inspects the shadowed
 * AlarmManager, NotificationManager, preferences and widget views. Every test begins signed in
 * through the @Before hook. A test that serves its own REST endpoint sets the sdk.rest.url system
 * property, and the @After hook clears it so that URL never reaches the next test. Nothing in the
 * chain from alarm to service runs by itself, so the alarm test fires the PendingIntent and idles
 * the main looper by hand.
 */
package com.obbelor.fbtouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.URLDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	/**
	 * Cast to the app's own application class so the tests can read and set its locale-changed
	 * flag.
	 */
	private final FBTouchApplication app = (FBTouchApplication) RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void loggedIn() {
		// Signs every test in with a token for the REST query and the logged-in flag; a test that
		// needs no session removes the token itself.
		prefs.edit().putString("access_token", "token").putBoolean("PREF_LOGGED_IN", true).commit();
	}

	@After
	public void clearEndpoint() {
		// Without this a server URL set by one test would stay in the JVM's properties, and the m
		// class would keep calling that stopped server instead of its built-in endpoint.
		System.clearProperty("sdk.rest.url");
	}

	/**
	 * Delivers one onStartCommand (flags 0, start id 1) and then polls until the handling flag
	 * drops, since the work may finish on another thread. The final assert fails the test if the
	 * flag is still set when await returns.
	 */
	private static void startService(Intent intent) throws InterruptedException {
		Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
		LocalServer.await(() -> !NotificationService.handling);
		assertFalse(NotificationService.handling);
	}

	/**
	 * Tests use this start when the service must only schedule or cancel the alarm; the exit test
	 * shows that such a start posts no notification.
	 */
	private static Intent skipCheck() {
		return new Intent(RuntimeEnvironment.getApplication(), NotificationService.class).putExtra("EXTRA_SKIP_CHECK", true);
	}

	/**
	 * Broadcasts the forced update and idles the main looper so the widget's receiver runs before
	 * its count view is read. A hidden badge gives null, which the last test expects once both
	 * counts are zero.
	 */
	private String widgetBadge(int widgetId) {
		app.sendBroadcast(new Intent("fbtouch.FORCE_WIDGET_UPDATE"));
		shadowOf(Looper.getMainLooper()).idle();
		TextView badge = (TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.widget_count_txt);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
	}

	@Test
	public void exitWithKickstartStartsServiceThatOnlySetsTheAlarm() throws Exception {
		prefs.edit().putBoolean("PREF_KICKSTART", true).putString("PREF_NOTIFICATIONS_INTERVAL", "30").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_exit);
		Intent started = shadowOf(app).getNextStartedService();
		assertTrue(started.getBooleanExtra("EXTRA_SKIP_CHECK", false));
		assertFalse(app.isLocaleChanged());

		// Read before the start so the trigger time can be compared exactly: an interval of "30"
		// minutes is 30 * 60 * 1000 = 1,800,000 ms after this value. The comparison relies on the
		// shadowed clock not moving during the start.
		long before = SystemClock.elapsedRealtime();
		startService(started);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
		assertEquals(before + 30 * 60 * 1000L, alarm.getTriggerAtMs());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	/**
	 * A start with notifications disabled cancels the alarm. With them enabled again, a start made
	 * while the application's locale-changed flag is set also leaves no alarm. Once the flag is
	 * cleared the next start schedules one again, so the flag alone blocks scheduling.
	 */
	@Test
	public void disabledOrRunningCancelsTheAlarmAndLaterStartsAreHandled() throws Exception {
		startService(skipCheck());
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
		prefs.edit().putBoolean("PREF_NOTIFICATIONS_ENABLE", false).commit();
		startService(skipCheck());
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());

		prefs.edit().putBoolean("PREF_NOTIFICATIONS_ENABLE", true).commit();
		startService(skipCheck());
		app.setLocaleChanged(true);
		startService(skipCheck());
		assertNull(shadowOf(alarms).peekNextScheduledAlarm());
		app.setLocaleChanged(false);
		startService(skipCheck());
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void alarmRunsTheCheckPostsNotificationsAndUpdatesTheWidget() throws Exception {
		HttpServer server = LocalServer.start(exchange -> {
			// The m class sends format=json and the URL-encoded token, so the query is decoded
			// before matching. The notification query gets three ids and any other query gets two
			// threads.
			String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8");
			assertTrue(query.contains("access_token=token") && query.contains("format=json"));
			LocalServer.answer(exchange, 200, query.contains("FROM notification")
					? "[{\"notification_id\":\"1\"},{\"notification_id\":\"2\"},{\"notification_id\":\"3\"}]"
					: "[{\"thread_id\":\"7\"},{\"thread_id\":\"8\"}]");
		});
		System.setProperty("sdk.rest.url", LocalServer.url(server) + "/restserver.php");
		int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(FBTouchWidget.class, R.layout.widget);
		try {
			startService(skipCheck());
			// Firing the alarm only sends its PendingIntent; idling the main looper delivers it,
			// and the service it starts has no skip flag, so this second start runs the real
			// check.
			shadowOf(alarms).getNextScheduledAlarm().operation.send();
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
			startService(started);
		} finally {
			// Stopped in finally so that a failing start still frees the port.
			server.stop(0);
		}
		// The counts are the lengths of the two answers, 3 and 2. Notification id 0 opens the
		// notifications page and id 1 the messages page, and the widget joins them as "3+2m".
		assertEquals(3, prefs.getInt("KEY_NOTIFICATION_COUNT", 0));
		assertEquals(2, prefs.getInt("KEY_NOTIFICATION_MSG_COUNT", 0));
		Notification unread = shadowOf(notifications).getNotification(0);
		Notification messages = shadowOf(notifications).getNotification(1);
		assertEquals("http://touch.facebook.com/notifications.php", shadowOf(unread.contentIntent).getSavedIntent().getStringExtra("EXTRA_START_URL"));
		assertEquals("http://touch.facebook.com/messages", shadowOf(messages.contentIntent).getSavedIntent().getStringExtra("EXTRA_START_URL"));
		assertEquals("3+2m", widgetBadge(widgetId));
	}

	/**
	 * The first check has no token and the second calls port 1 on localhost, where the query
	 * fails. Both must post nothing and leave the count at 0, and each must still clear the
	 * handling flag for startService to return.
	 */
	@Test
	public void checkWithoutSessionOrWithFailingQueryPostsNothing() throws Exception {
		prefs.edit().remove("access_token").commit();
		startService(new Intent(app, NotificationService.class));
		prefs.edit().putString("access_token", "token").commit();
		System.setProperty("sdk.rest.url", "http://127.0.0.1:1/restserver.php");
		startService(new Intent(app, NotificationService.class));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertEquals(0, prefs.getInt("KEY_NOTIFICATION_COUNT", 0));
	}

	/**
	 * Shows the badge formats: notifications alone give "3" and messages alone give "2m". Opening
	 * MainActivity cancels notifications 0 and 1, zeroes both counts and hides the badge.
	 */
	@Test
	public void widgetBadgeAndResumeResetsCounts() {
		int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(FBTouchWidget.class, R.layout.widget);
		prefs.edit().putInt("KEY_NOTIFICATION_COUNT", 3).putInt("KEY_NOTIFICATION_MSG_COUNT", 0).commit();
		assertEquals("3", widgetBadge(widgetId));
		prefs.edit().putInt("KEY_NOTIFICATION_COUNT", 0).putInt("KEY_NOTIFICATION_MSG_COUNT", 2).commit();
		assertEquals("2m", widgetBadge(widgetId));
		shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.widget_container).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		prefs.edit().putInt("KEY_NOTIFICATION_COUNT", 3).commit();
		notifications.notify(0, new Notification());
		notifications.notify(1, new Notification());
		Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		// The default of -1 makes a missing key fail here instead of passing as 0.
		assertEquals(0, prefs.getInt("KEY_NOTIFICATION_COUNT", -1));
		assertEquals(0, prefs.getInt("KEY_NOTIFICATION_MSG_COUNT", -1));
		assertNull(widgetBadge(widgetId));
	}
}
