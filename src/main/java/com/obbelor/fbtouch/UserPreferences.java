/*
 * Shows the settings from R.xml.user_preferences and applies some of them immediately while the
 * screen is in the foreground. A listener, registered in onResume and removed in onPause, reacts
 * to orientation, keep-screen-on and locale changes. For those it applies the change and sets a
 * RESULT_OK intent, so MainActivity, which opens this screen with request code 0, re-applies them
 * after return. Changes to other keys are saved without any result.
 */
package com.obbelor.fbtouch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import java.util.Locale;

/**
 * Preference screen for the user's settings.
 * 
 *
 */
public class UserPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    
    private SharedPreferences prefs;
    /**
     * Becomes non-null once a key that produces a result has changed; the back key checks it.
     */
    private Intent result = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pref_titlebar);
        
        // Register settings
        PreferenceManager.setDefaultValues(this, R.xml.user_preferences, false);
        // Orientation and keep-screen-on are applied at once, so this screen already follows the
        // saved settings.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AppUtils.setOrientation(this, Integer.parseInt(prefs.getString("PREF_SCREEN_ORIENTATION", "0"))); // Screen orientation
        AppUtils.setKeepScreenOn(this, prefs.getBoolean("PREF_SCREEN_ALWAYSON", false)); // Always on

        // Before Honeycomb a custom list layout is set before the preferences are added.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            this.setContentView(R.layout.android_preference_list_content);
        }
        this.addPreferencesFromResource(R.xml.user_preferences);
        PreferenceScreen prefSet = this.getPreferenceScreen();
        prefSet.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With a result pending, the activity finishes explicitly. The key event is still passed
        // on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && result != null) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        PreferenceScreen prefSet = this.getPreferenceScreen();
        prefSet.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        PreferenceScreen prefSet = this.getPreferenceScreen();
        prefSet.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The first two keys are matched exactly; the locale key is matched ignoring case.
        if (key.equals("PREF_SCREEN_ORIENTATION")) {
            AppUtils.setOrientation(this, Integer.parseInt(prefs.getString("PREF_SCREEN_ORIENTATION", "0")));
            result = new Intent();
            setResult(RESULT_OK, result);
        } else if (key.equals("PREF_SCREEN_ALWAYSON")) {
            AppUtils.setKeepScreenOn(this, prefs.getBoolean("PREF_SCREEN_ALWAYSON", false));
            result = new Intent();
            setResult(RESULT_OK, result);
        } else if (key.equalsIgnoreCase("PREF_LOCALE")) {
            Log.i("FBTouch", "onPrefLocaleChanged");
            Configuration conf = getBaseContext().getResources().getConfiguration();
            String locale = prefs.getString("PREF_LOCALE", "en");
            // Switches only for a non-empty code that differs from the current language. Example:
            // with "de" stored while the configuration says "en", the default Locale and the base
            // context's resources are updated and a toast confirms it. If the language already
            // matches, nothing changes.
            if (!"".equals(locale) && !conf.locale.getLanguage().equals(locale)) {
                Locale newlocale = new Locale(locale);
                Locale.setDefault(newlocale);
                conf.locale = newlocale;
                getBaseContext().getResources().updateConfiguration(conf, getBaseContext().getResources().getDisplayMetrics());
                Toast.makeText(this, R.string.toast_locale_changed, Toast.LENGTH_LONG).show();
            }
            // The result is set even when the language did not change, so MainActivity still
            // re-applies its settings.
            result = new Intent();
            setResult(RESULT_OK, result);
        }
    }
}
