/*
 * Process-wide application object that creates one shared client instance and can force a UI
 * language chosen in preferences. onCreate reads PREF_LOCALE and, when it differs from the current
 * configuration language, keeps it in the locale field and pushes it into the default Locale and
 * the base resources. onConfigurationChanged reapplies that stored locale after each system
 * configuration change, so the forced language survives events such as rotation. The localeChanged
 * flag is only set and read through its accessors.
 */
package com.obbelor.fbtouch;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

public class FBTouchApplication extends Application {
	
	private com.a.a.m facebook;
	private boolean localeChanged;
	/**
	 * Stays null when no override is in force, and then configuration changes are passed through
	 * untouched.
	 */
	private Locale locale = null;

	public final com.a.a.m getFacebook() {
		return facebook;
	}

	public final void setLocaleChanged(boolean localeChanged) {
		this.localeChanged = localeChanged;
	}

	public final boolean isLocaleChanged() {
		return localeChanged;
	}
	
	@Override
    public void onConfigurationChanged(Configuration inNewConfig)
    {
        super.onConfigurationChanged(inNewConfig);
        Log.i("FBTouch", "App config changed");
        if (this.locale != null) {
        	inNewConfig.locale = this.locale;
            Locale.setDefault(this.locale);
            this.getBaseContext().getResources().updateConfiguration(inNewConfig, this.getBaseContext().getResources().getDisplayMetrics());
        }
    }
    
	@Override
	public void onCreate() {
     	  super.onCreate();
       	  this.facebook = new com.a.a.m("YOUR_FACEBOOK_APP_ID");
       	  this.localeChanged = false;
       	  
       	  SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
       	  
       	  Configuration config = this.getBaseContext().getResources().getConfiguration();
          String forceLocale = preferences.getString("PREF_LOCALE", "en");
           
           // An empty preference disables forcing. Example: device language "de" with the default
           // "en" sets locale to en; device language "en" leaves locale null.
           if (!"".equals(forceLocale) && !config.locale.getLanguage().equals(forceLocale)) {
               this.locale = new Locale(forceLocale);
               Locale.setDefault(this.locale);
               config.locale = this.locale;
               this.getBaseContext().getResources().updateConfiguration(config, this.getBaseContext().getResources().getDisplayMetrics());
           }
	}

}
