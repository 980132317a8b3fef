/*
 * A started service that rebuilds the app's in-memory timer state from the database each time it
 * is started, for example by the boot receiver. loadAlarmInfo walks every stored timer and records
 * paused and stopped ones as they are. Every other timer is either rescheduled through
 * TimerManager for the seconds it has left, or marked stopped if its end has passed. State is
 * shared with the rest of the app through the HoneycombTimer application object and its database
 * adapter.
 */
package com.telmelio.honeycombtimer.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.IBinder;

import com.telmelio.honeycombtimer.HoneycombTimer;
import com.telmelio.honeycombtimer.TimerManager;
import com.telmelio.honeycombtimer.provider.AlarmInfo;
import com.telmelio.honeycombtimer.provider.AlarmStatusInfo;
import com.telmelio.honeycombtimer.provider.MyDataBaseAdapter.TimersColumns;
import com.telmelio.honeycombtimer.publicfunction.EnumManager;
import com.telmelio.honeycombtimer.publicfunction.PublicFunction;

import java.util.Date;

public class TimerService extends Service {

	private TimerManager timeManager;
	private HoneycombTimer timers4Me;

	private SharedPreferences saveData;

	@Override
	public void onCreate() {

		super.onCreate();

		// The application context is cast to the app class, which holds the database adapter and
		// the status map that loadAlarmInfo fills.
		timers4Me = (HoneycombTimer) getApplicationContext();
		timeManager = new TimerManager(this);
		saveData = getSharedPreferences(HoneycombTimer.PREFS_NAME, MODE_PRIVATE);
	}

	@Override
	public void onStart(Intent intent, int startid) {

		super.onStart(intent, startid);
		loadAlarmInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {

		// Returning null means clients cannot bind, so the service can only be started.
		return null;
	}

	public void loadAlarmInfo() {
		Cursor cursor = timers4Me.myDataBaseAdapter.fetchAllData();

		long now = System.currentTimeMillis();

		if (cursor != null) {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(TimersColumns._ID_INDEX);

				int totalTime = cursor.getInt(TimersColumns.TOTALTIME_INDEX);

				String msg = cursor.getString(TimersColumns.MSG_INDEX);

				int alarmStatusInt = cursor.getInt(TimersColumns.STATUS_INDEX);
				EnumManager.AlarmStatus status = EnumManager.AlarmStatus
						.getAlarmStatusByValue(alarmStatusInt);

				// The stored int status is mapped back to the enum, and any status other than
				// PAUSE or STOP takes the default branch.
				switch (status) {
				case PAUSE:
					int remainTime = cursor.getInt(TimersColumns.REMAINTIME_INDEX);
					// A paused timer keeps its stored remaining time, with the current time used
					// as its start.
					AlarmStatusInfo alarmStatusInfo = new AlarmStatusInfo(id,
							EnumManager.AlarmStatus.PAUSE, now, now + remainTime,
							remainTime, msg);
					timers4Me.putAlarmStatusInfo(alarmStatusInfo);
					break;
				case STOP:
					alarmStatusInfo = new AlarmStatusInfo(id, EnumManager.AlarmStatus.STOP,
							new Date(now), totalTime, msg);
					timers4Me.putAlarmStatusInfo(alarmStatusInfo);
					break;
				default:
					long predictEndTime = cursor.getLong(TimersColumns.PREDICTENDTIME_INDEX);
					// The remaining seconds are the stored predicted end minus the current time as
					// converted by PublicFunction.longMiliSecondToInt. Zero or less means the end
					// has already passed.
					int remainSeconds = (int) predictEndTime
							- PublicFunction.longMiliSecondToInt(now);

					// An alarm whose end passed while nothing was running is stopped with its
					// total time, in the database and in memory.
					if (remainSeconds > 0) {

						// The alarm is rescheduled for the remaining seconds, and that count is
						// written back so the row matches the new schedule.
						timeManager.startAlarm(id, remainSeconds);

						timers4Me.myDataBaseAdapter.update(id, remainSeconds);
						alarmStatusInfo = new AlarmStatusInfo(id,
								EnumManager.AlarmStatus.ACTIVE, new Date(now), remainSeconds, msg);
						// The 1000L makes the product a long, so large counts do not overflow int:
						// 3,000,000 s is 3,000,000,000 ms, beyond the int maximum. With 30 s left,
						// the end is now + 30000 ms.
						alarmStatusInfo.setEndTime(new Date(remainSeconds * 1000L + now));
						timers4Me.putAlarmStatusInfo(alarmStatusInfo);

					} else {
						// loss time
						timers4Me.myDataBaseAdapter.setAlarmRemainTimeAndStatus(
								new AlarmInfo(id, totalTime, predictEndTime,
										EnumManager.AlarmStatus.STOP));
						timers4Me.putAlarmStatusInfo(new AlarmStatusInfo(id,
								EnumManager.AlarmStatus.STOP, new Date(now), totalTime, msg));
					}

				}
			}
			// The cursor is closed only after every row is read, and a null cursor skips all the
			// work.
			cursor.close();
		}
	}
}
