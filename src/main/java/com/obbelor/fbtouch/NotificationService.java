/*
 * Keeps one wake-up alarm scheduled for periodic notification checks, and starts a
 * NotificationCheckTask unless a start asks to skip. Every start passes the same guard (not
 * already handling, network available, logged in) before handleStart. handleStart cancels the
 * alarm while the application's locale flag is set or notifications are disabled. Otherwise it
 * schedules the alarm one interval ahead. The static handling flag blocks overlapping starts.
 */
package com.obbelor.fbtouch;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Background service that schedules the notification alarm and starts the notification check.
 *
 */
public class NotificationService extends Service {
    protected SharedPreferences prefs;
    protected static boolean handling;
    protected Notification notification;
    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onCreate() {
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The same action and request code give an equal PendingIntent every time, so set()
        // replaces any earlier alarm and cancel() removes it.
        alarmIntent = PendingIntent.getBroadcast(this, 0, new Intent("fbtouch.ACTION_NOTIFY_ALARM"), 0);
        handling = false;  
        super.onCreate();
    }
    
    private void handleStart(Intent intent, int startId) {
        // Raised first so a second start arriving meanwhile fails the guard. The cancel and skip
        // paths lower it again; starting the check task leaves it raised.
        handling = true;
        super.onStart(intent, startId);
        Log.i("FBTouch", "Notification service start.");
        if (((FBTouchApplication) (this.getApplication())).isLocaleChanged()) {
            Log.i("FBTouch", "Notification service stopped (running).");
            alarmManager.cancel(alarmIntent);
            handling = false;
        } else {
            PreferenceManager.setDefaultValues(this, R.xml.user_preferences, false);
            boolean isNotificationsEnable = prefs.getBoolean("PREF_NOTIFICATIONS_ENABLE", true);
            int notificationsInterval = Integer.parseInt(prefs.getString("PREF_NOTIFICATIONS_INTERVAL", "15"));
            if (!isNotificationsEnable) {
                Log.i("FBTouch", "Notification service stopped (disabled).");
                alarmManager.cancel(alarmIntent);
                handling = false;
            } else {
                // Converts minutes to milliseconds in long arithmetic: the default "15" gives 15 ×
                // 60 × 1000 = 900,000 ms after now, on the clock that counts time asleep.
                long notificationsIntervalMilis = 1L * notificationsInterval * 60 * 1000;
                long triggerTime = SystemClock.elapsedRealtime() + notificationsIntervalMilis;
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, alarmIntent);
                // A null intent counts as a normal start and runs the check. MainActivity's stop
                // request sets EXTRA_SKIP_CHECK, which only reschedules the alarm.
                boolean runCheck = intent == null ? true : !intent.getBooleanExtra("EXTRA_SKIP_CHECK", false);
                if (runCheck) {
                    new NotificationCheckTask(this, getApplicationContext()).execute();
                } else {
                    Log.i("FBTouch", "Notification service stopped (skip).");
                    handling = false;
                }
            }
        }
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        boolean isLoggedInFacebook = prefs.getBoolean("PREF_LOGGED_IN", false);
        if (!handling && AppUtils.isNetworkAvailable(this) && isLoggedInFacebook)
            handleStart(intent, startId);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean isLoggedInFacebook = prefs.getBoolean("PREF_LOGGED_IN", false);
        if (!handling && AppUtils.isNetworkAvailable(this) && isLoggedInFacebook)
            handleStart(intent, startId);
        return START_NOT_STICKY;
    }
    
}
