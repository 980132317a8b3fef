/*
 * Handles two broadcasts. After boot it starts TimerService unless the stored auto-start flag is
 * off. On the app's trigger action it wakes the device and opens the alert screen for the alarm
 * whose id the intent carries, with that alarm's details from TimerManager copied into the launch
 * intent's extras.
 */
package com.telmelio.honeycombtimer.service;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telmelio.honeycombtimer.HoneycombTimer;
import com.telmelio.honeycombtimer.TimerManager;
import com.telmelio.honeycombtimer.activity.AlarmTrigger;
import com.telmelio.honeycombtimer.activity.AlarmTriggerFullScreen;
import com.telmelio.honeycombtimer.provider.AlarmInfo;
import com.telmelio.honeycombtimer.systemmanager.AlarmAlertWakeLock;

public class MyBroadcastReceiver extends BroadcastReceiver {
	private TimerManager timerManager;
	private static String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";
	private static String ACTION_TRIGGER_ALARM = "com.telmelio.honeycombtimer.TRIGGER_ALARM";

	private SharedPreferences saveData;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		saveData = context.getSharedPreferences(HoneycombTimer.PREFS_NAME, Context.MODE_PRIVATE);
		// The flag defaults to true, so a missing preference still starts the service at boot.
		boolean isAutoStart = saveData.getBoolean("auto_start_status", true);

		// A boot broadcast with auto start off matches neither branch and does nothing.
		if (action.equals(ACTION_BOOT) && isAutoStart) {
			Intent service = new Intent(context, TimerService.class);
			context.startService(service);
		} else if (action.equals(ACTION_TRIGGER_ALARM)) {
			timerManager = new TimerManager(context);
			// A raw Class so the variable can hold either activity class.
			Class alarmActivity = AlarmTrigger.class;
			// If the Keyguard is currently active, we need to get the user's
			// attention
			// or it could be missed.

			KeyguardManager km = (KeyguardManager) context
					.getSystemService(Context.KEYGUARD_SERVICE);
			// While the lock screen restricts input, the full-screen variant is launched instead.
			if (km.inKeyguardRestrictedInputMode()) {

				alarmActivity = AlarmTriggerFullScreen.class;

			}

			// To turn on the screen to alert user
			AlarmAlertWakeLock.acquireCpuWakeLock(context);
			AlarmAlertWakeLock.acquireScreenWakeLock(context);

			// An intent without an id yields -1, which fails the positive-id check, so no activity
			// is started.
			int id = intent.getIntExtra("id", -1);
			AlarmInfo alarm = timerManager.getAlarmInfo(id);

			if (id > 0) {
				
				Intent fireAlarm = new Intent(context, alarmActivity);
				Bundle bundle = new Bundle();

				// The alert activity receives the stored alarm fields under these keys. Status is
				// passed as the enum's ordinal and category as its value.
				bundle.putInt("ReminderID", id);
				bundle.putInt("Category", alarm.getCategory().getValue());
				
				bundle.putInt("labelColor", alarm.getLabelColor());

				bundle.putString("RingtoneUri", alarm.getRingtoneUri());

				bundle.putString("Message", alarm.getMessage());

				bundle.putInt("ReminderTime", alarm.getTotalTime());
				bundle.putInt("AlarmStatus",
						alarm.getAlarmStatus().ordinal());

				bundle.putLong("StartTime", alarm.getLastUsedTime());

				bundle.putLong("PredictEndTime",
						alarm.getPredictEndTime());

				bundle.putLong("PlanedEndTime",
						alarm.getPlanedEndTime());

				bundle.putString("iconUri", alarm.getIconUri());

				bundle.putString("realPath", alarm.getIconRealPath());

				// if this intent is from snooze
				bundle.putBoolean("isSnoozeStatus", false);

				fireAlarm.putExtras(bundle);
				// The flag is needed because a receiver's context is not an activity, so the
				// launch has to start a new task.
				fireAlarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(fireAlarm);

			}

		}
	}
}
