/*
 * Home-screen widget provider that redraws widget instances with a tap target opening MainActivity
 * and a badge built from two notification counts in the default shared preferences. Redraws come
 * from the system through onUpdate, with the ids it passes, and from the custom
 * fbtouch.FORCE_WIDGET_UPDATE broadcast through onReceive, which looks up every id bound to this
 * provider itself. Both paths go through updateWidgets, which builds a fresh RemoteViews per id.
 */
package com.obbelor.fbtouch;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

public class FBTouchWidget extends AppWidgetProvider {
	
	private static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

	    final int N = appWidgetIds.length;

	    for (int i=0; i<N; i++) {

	        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
	        Intent intent = new Intent(context, MainActivity.class);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        // Request code 0 with FLAG_UPDATE_CURRENT means every widget shares one PendingIntent,
	        // whose extras are replaced on each update.
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	        views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
	        
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	        // Counts are reread for each widget, so all widgets show the same badge; missing keys
	        // count as zero.
	        int count = prefs.getInt("KEY_NOTIFICATION_COUNT", 0);
	        int msgCount = prefs.getInt("KEY_NOTIFICATION_MSG_COUNT", 0);
	        
	        // Examples: count 3 and msgCount 2 give "3+2m"; 3 and 0 give "3"; 0 and 2 give "2m".
	        // Zero or negative values in both hide the badge view entirely.
	        if (count > 0 && msgCount > 0) {
	        	views.setViewVisibility(R.id.widget_count_txt, View.VISIBLE);
	        	views.setTextViewText(R.id.widget_count_txt, count + "+" + msgCount + "m");
	        } else if (count > 0) {
	        	views.setViewVisibility(R.id.widget_count_txt, View.VISIBLE);
	        	views.setTextViewText(R.id.widget_count_txt, count + "");
	        } else if (msgCount > 0) {
	        	views.setViewVisibility(R.id.widget_count_txt, View.VISIBLE);
	        	views.setTextViewText(R.id.widget_count_txt, msgCount + "m");
	        } else {
	        	views.setViewVisibility(R.id.widget_count_txt, View.GONE);
	        }

	        appWidgetManager.updateAppWidget(appWidgetIds[i], views);
	    }
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches the standard widget broadcasts to onUpdate and the other
		// callbacks, so only the custom action is handled here.
		super.onReceive(context, intent);
		
		if (intent.getAction().equals("fbtouch.FORCE_WIDGET_UPDATE")) {
			
			ComponentName thisWidget = new ComponentName(context, FBTouchWidget.class);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			int[] appWidgetIds = manager.getAppWidgetIds(thisWidget);
	        FBTouchWidget.updateWidgets(context, manager, appWidgetIds);	
	        
		}

	}


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		FBTouchWidget.updateWidgets(context, appWidgetManager, appWidgetIds);
	}

}
