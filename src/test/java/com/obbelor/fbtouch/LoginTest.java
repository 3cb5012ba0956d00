package com.obbelor.fbtouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@After
	public void clearEndpoint() {
		System.clearProperty("sdk.rest.url");
	}

	@Test
	public void withoutSessionMainOpensLoginAndFinishes() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertFalse(prefs.getBoolean("PREF_LOGGED_IN", true));
	}

	@Test
	public void loginSavesSessionAndOpensMainExitFinishes() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_btn).performClick();
		assertNotNull(prefs.getString("access_token", null));
		assertEquals(0, prefs.getLong("access_expires", -1));
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());

		LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
		other.findViewById(R.id.exit_btn).performClick();
		assertTrue(other.isFinishing());
		assertNull(shadowOf(other).getNextStartedActivity());
	}

	private MainActivity logOut() throws Exception {
		prefs.edit().putString("access_token", "saved-token").putLong("access_expires", 0).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_logout);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		LocalServer.await(() -> ShadowToast.getTextOfLatestToast() != null);
		return main;
	}

	@Test
	public void logoutEndsSessionAndSecondLoginSignsInAgain() throws Exception {
		HttpServer server = LocalServer.start(exchange -> LocalServer.answer(exchange,
				exchange.getRequestURI().getQuery().contains("method=auth.expireSession") ? 200 : 400, "true"));
		System.setProperty("sdk.rest.url", LocalServer.url(server) + "/restserver.php");
		try {
			MainActivity main = logOut();
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_logged_out), ShadowToast.getTextOfLatestToast());
			assertNull(prefs.getString("access_token", null));
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		} finally {
			server.stop(0);
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_btn).performClick();
		assertNotEquals("saved-token", prefs.getString("access_token", "saved-token"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void refusedLogoutKeepsSession() throws Exception {
		System.setProperty("sdk.rest.url", "http://127.0.0.1:1/restserver.php");
		MainActivity main = logOut();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_logout_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("saved-token", prefs.getString("access_token", null));
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
