/*
 * Posts a status-bar notification that opens an activity when tapped, reusing one Notification
 * object for every call. After posting, it reads two saved preferences and, when both are on and
 * the application's database reports no active alarm, cancels the same notification straight away.
 * The separate cancel method removes only notification id 0.
 */
package com.telmelio.honeycombtimer.systemmanager;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telmelio.honeycombtimer.HoneycombTimer;

public class MyNotificationManager {
	private Context context;
	//Notification & Manager set alarm icon on notification area.
	private Notification notification;
	private NotificationManager notificationManager;

	public MyNotificationManager(Context context){
		this.context = context;
		notification = new Notification();
		
		notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public void updateIconStatus( int notifyId, Intent intent,
			int iconStatus, String tickerText, int pendingIntentFlags,
			int icon, int defaults, String notifyTitle, String notifyContent){					
		//starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK
		if ( !(context instanceof Activity) )
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		notification.icon = icon;
		notification.defaults = defaults;
		// iconStatus replaces the whole flags value, so flags from an earlier call do not carry
		// over to the reused object.
		notification.flags = iconStatus;
		if ( tickerText != null )
			notification.tickerText = tickerText;
		PendingIntent pendIntent = PendingIntent.getActivity(
				context, notifyId, intent, pendingIntentFlags );
		notification.setLatestEventInfo(context, notifyTitle, notifyContent, pendIntent);
		
		//update icon status
		notificationManager.notify(notifyId, notification);
		
		SharedPreferences saveData = context.getSharedPreferences(HoneycombTimer.PREFS_NAME, Context.MODE_PRIVATE);
		// Both preferences default to true when never saved, so by default the icon is removed
		// once no alarm is active.
		Boolean is_hide_icon_after_alarm = saveData.getBoolean("is_hide_icon_after_alarm", true);
		Boolean show_icon_in_status_bar = saveData.getBoolean("show_icon", true);
		
		//If no alarm is active, cancel the alarm icon on notification area.
		if ( show_icon_in_status_bar && is_hide_icon_after_alarm ){
			// This cast needs the app's Application class to be HoneycombTimer.
			HoneycombTimer timers4Me = (HoneycombTimer)context.getApplicationContext();
			boolean isActivateAlarm = timers4Me.myDataBaseAdapter.haveActiveAlarm();
				
			if ( !isActivateAlarm )
				notificationManager.cancel(notifyId);
		}
	}
	
	/**
	 * Notifications posted under any id other than 0 are left in place.
	 */
	public void calcel() {
		if ( notificationManager != null )
			notificationManager.cancel(0);
	}
}
