/*
 * Session helpers built around the application-wide com.a.a.m object held by FBTouchApplication.
 * restoreSession loads the token and expiry saved under "access_token" and "access_expires" into
 * that object; these are the same keys LogoutRunnable removes on logout. hasSavedSession runs
 * restoreSession against default preferences. queryFql sends an FQL query through the session, and
 * logout shows a blocking progress dialog while a com.a.a.g call runs with a
 * ProgressHandlerCallback.
 */
package com.obbelor.fbtouch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.MalformedURLException;

public final class FacebookUtils {

	/**
	 * Both overloads cast the application object to FBTouchApplication, which throws if it is any
	 * other type.
	 */
	public static com.a.a.m getSession(Activity activity) {
		FBTouchApplication app = (FBTouchApplication) activity.getApplication();
		return app.getFacebook();
	}

	public static com.a.a.m getSession(Service service) {
		FBTouchApplication app = (FBTouchApplication) service.getApplication();
		return app.getFacebook();
	}

	public static String queryFql(com.a.a.m facebook, String query) {
		// Stays null when the request throws, so on a network failure callers get null rather than
		// a wrapped result.
		String json = null;
		Bundle params = new Bundle();
	    params.putString("method", "fql.query");
	    params.putString("query", query);
	    try {
			json = facebook.a(params);
			// wrap the result array so it can be read as a JSON object
			json = "{\"data\":" + json + "}";
		}
	    catch (MalformedURLException e) {
			e.printStackTrace();
		}
	    catch (IOException e) {
			e.printStackTrace();
		}
	    return json;
	}

	public static void logout(Activity activity, Handler handler) {
		try {
			ProgressDialog progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getString(R.string.dialog_logging_out));
			progressDialog.setCancelable(false);
			progressDialog.show();			
			com.a.a.m facebook = FacebookUtils.getSession(activity);
			com.a.a.g async = new com.a.a.g(facebook);
			async.a(activity, new ProgressHandlerCallback(handler, activity, progressDialog));
		}
		catch (Exception ex) {
			ex.printStackTrace();	
		}
	}
	
	public static boolean restoreSession(com.a.a.m facebook, SharedPreferences prefs) {
    	String accessToken = prefs.getString("access_token", null);
    	long expires = prefs.getLong("access_expires", 0);
    	// A missing token or a zero expiry is skipped, which leaves whatever the session already
    	// holds.
    	if (accessToken != null) {
    		facebook.a(accessToken);
    	}
    	if (expires != 0) {
    		facebook.a(expires);
    	}
    	
    	// The result is whatever the no-argument a() reports after loading.
    	return facebook.a();
	}

	public static boolean hasSavedSession(Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);		
		com.a.a.m facebook = getSession(activity);
		return restoreSession(facebook, prefs);
	}
}
