/*
 * Carries out each timer operation in three places: the database through the application's
 * adapter, the in-memory table in HoneycombTimer, and AlarmManager, where one broadcast
 * PendingIntent per timer id fires the TRIGGER_ALARM action. Pausing, resuming, resetting,
 * deleting and disabling each cancel or schedule the system alarm and write the new status and
 * seconds left to both the database and the table. Adding inserts the row first and then takes its
 * id from the database. getAlarmInfo only reads a row into an AlarmInfo.
 */
package com.telmelio.honeycombtimer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.telmelio.honeycombtimer.provider.AlarmInfo;
import com.telmelio.honeycombtimer.provider.AlarmStatusInfo;
import com.telmelio.honeycombtimer.provider.MyDataBaseAdapter.TimersColumns;
import com.telmelio.honeycombtimer.publicfunction.EnumManager;
import com.telmelio.honeycombtimer.publicfunction.PublicFunction;

import java.util.Calendar;
import java.util.Date;

public class TimerManager {
	/**
	 * The timer id is used as the PendingIntent request code, so each timer has its own pending
	 * alarm under this action.
	 */
	private static String ACTION_ALARM = "com.telmelio.honeycombtimer.TRIGGER_ALARM";

	private Context context;
	private HoneycombTimer timers4Me;

	public TimerManager(Context context) {
		super();
		this.context = context;
		// The context's application must be HoneycombTimer, or this cast throws
		// ClassCastException.
		timers4Me = (HoneycombTimer) context.getApplicationContext();
	}

	/**
	 * Any exception, such as an id missing from the table, is caught and printed, so the caller
	 * sees no failure. A status other than PAUSE or ACTIVE changes nothing before the entry is
	 * written back.
	 */
	public void pauseOrResumeAlarm(int id, EnumManager.AlarmStatus alarmStatus) {
		try {
			AlarmStatusInfo alarmStatusInfo = timers4Me.getAlarmStatusInfo(id);
			long now_long = System.currentTimeMillis();
			int now_int = PublicFunction.longMiliSecondToInt(now_long);

			int remainSeconds = alarmStatusInfo.getRemainTotalSeconds();

			if (alarmStatus == EnumManager.AlarmStatus.PAUSE) {

				alarmStatusInfo.setAlarmStatus(EnumManager.AlarmStatus.PAUSE);
				Date startTime = alarmStatusInfo.getStartTime();
				// With 300 seconds left and elapsedSeconds of 120 since the last start, 180 is
				// kept; past the end, 0.
				int elapsedSeconds = PublicFunction.longMiliSecondToInt(now_long - startTime.getTime());
				if (remainSeconds > elapsedSeconds) {
					alarmStatusInfo.setRemainTotalSeconds(remainSeconds - elapsedSeconds);
				} else {
					alarmStatusInfo.setRemainTotalSeconds(0);
				}

				AlarmInfo alarmInfo = new AlarmInfo();

				alarmInfo.setID(id);
				alarmInfo.setRemainTime(alarmStatusInfo.getRemainTotalSeconds());
				alarmInfo.setAlarmStatus(EnumManager.AlarmStatus.PAUSE);

				timers4Me.myDataBaseAdapter.setAlarmRemainTimeAndStatus(alarmInfo);
				cancleAlarm(id);
			} else if (alarmStatus == EnumManager.AlarmStatus.ACTIVE) {

				alarmStatusInfo.setAlarmStatus(EnumManager.AlarmStatus.ACTIVE);
				alarmStatusInfo.setStartTime(new Date(now_long));
				alarmStatusInfo.setEndTime(new Date((remainSeconds * 1000L) + now_long));

				// now_int plus the seconds left, in the same unit that loadAllAlarmInfo later
				// subtracts now_int from.
				int predictEndTime = now_int + remainSeconds;
				AlarmInfo alarmInfo = new AlarmInfo(id, EnumManager.AlarmStatus.ACTIVE, now_int, predictEndTime,
						predictEndTime);

				timers4Me.myDataBaseAdapter.setAlarmStatus(alarmInfo);
				// Resuming does not change the seconds left, so the alarm is set for the full
				// amount kept at pause.
				startAlarm(id, alarmStatusInfo.getRemainTotalSeconds());
			}
			timers4Me.updateAlarmStatusInfo(alarmStatusInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set an timer.
	 * 
	 * @param id
	 * @param totalSeconds
	 * @return
	 */
	public boolean startAlarm(int id, int totalSeconds) {
		// The trigger time is now plus totalSeconds; 90 sets it 90 seconds ahead, and RTC_WAKEUP
		// wakes the device to deliver it.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, totalSeconds);

		Intent intent = new Intent(ACTION_ALARM);
		intent.putExtra("id", id);
		// FLAG_UPDATE_CURRENT reuses any existing intent for this id with the new extras, so
		// starting again replaces the earlier alarm instead of adding one.
		PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		return true;
	}

	/**
	 * stop a timer.
	 * 
	 * @param id
	 * @return
	 */
	public boolean cancleAlarm(int id) {
		// No "id" extra is needed, because extras are not part of intent matching, so this finds
		// the one built in startAlarm.
		Intent intent = new Intent(ACTION_ALARM);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_NO_CREATE);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// No pending alarm exists for this id when nothing was scheduled
		if (pendingIntent != null) {
			am.cancel(pendingIntent);
		}

		return true;
	}

	/**
	 * Cancels the system alarm, then sets the table entry to STOP with the full time, then writes
	 * the same to the database with the current time in seconds.
	 */
	public void resetAlarm(int id, int totalTime) {
		cancleAlarm(id);
		timers4Me.resetAlarmStatusInfo(id, totalTime);
		long nowTimeSeconds = System.currentTimeMillis() / 1000;
		timers4Me.myDataBaseAdapter.setAlarmRemainTimeAndStatus(new AlarmInfo(id, totalTime, nowTimeSeconds,
				EnumManager.AlarmStatus.STOP));

	}

	/**
	 * Delete an alarm content.
	 * 
	 * @param id
	 */
	public void deleteData(int id) {
		// The alarm is cancelled before the row and the entry go, so nothing fires for a deleted
		// timer.
		cancleAlarm(id);
		timers4Me.myDataBaseAdapter.deleteData(id);
		timers4Me.removeAlarmStatusInfo(id);
	}

	/**
	 * Delete all data.
	 */
	public void deleteAll() {
		// Only timers returned by getActiveAlarm have a system alarm cancelled; the database and
		// the table are then emptied completely.
		Cursor mcursor = timers4Me.myDataBaseAdapter.getActiveAlarm();
		if (mcursor.moveToFirst()) {
			do {
				// Get every in the cursor
				cancleAlarm(mcursor.getInt(TimersColumns._ID_INDEX));
			} while (mcursor.moveToNext());
		}
		mcursor.close();

		// delete the database.
		timers4Me.myDataBaseAdapter.deleteAllData();

		// delete the information of hashtble the state.
		timers4Me.removeAllAlarm();
	}

	/**
	 * Disenable all alarms.
	 */
	public void disenableAllAlarm() {
		// Only ACTIVE and SNOOZE rows are cancelled and rewritten as PAUSE; other rows stay as
		// they are in the database. The whole table is then cleared and is not reloaded here.
		Cursor alarmAllInfo = timers4Me.myDataBaseAdapter.fetchAllData();

		int id;
		int remainTime;
		EnumManager.AlarmStatus alarmStatus;
		// One timestamp, in seconds, is shared by every row written in this pass.
		long nowTimeSeconds = System.currentTimeMillis() / 1000;

		while (alarmAllInfo.moveToNext()) {
			id = alarmAllInfo.getInt(TimersColumns._ID_INDEX);
			alarmStatus = PublicFunction.getAlarmStatusByValue(alarmAllInfo.getInt(TimersColumns.STATUS_INDEX));

			if (alarmStatus == EnumManager.AlarmStatus.ACTIVE || alarmStatus == EnumManager.AlarmStatus.SNOOZE) {
				// cancel active Alarm
				cancleAlarm(id);

				// Read from the table before it is cleared below: the seconds left of the run or
				// of the snooze, floored at zero.
				remainTime = timers4Me.getAlarmStatusInfo(id, EnumManager.AlarmStatus.PAUSE).getRemainTotalSeconds();

				// Update the database
				timers4Me.myDataBaseAdapter.setAlarmRemainTimeAndStatus(new AlarmInfo(id, remainTime, nowTimeSeconds,
						EnumManager.AlarmStatus.PAUSE));
			}

		}
		alarmAllInfo.close();

		// Delete Hash Table
		timers4Me.removeAllAlarm();
	}

	/**
	 * Insert a new alarm and register its state.
	 * 
	 * @param alarmInfo
	 */
	public void qucikAddAlarm(AlarmInfo alarmInfo) {
		timers4Me.myDataBaseAdapter.insertData(alarmInfo);
		// The new row's id is taken as the largest id after the insert.
		int id = timers4Me.myDataBaseAdapter.getMaxID();

		// The system alarm uses the total time, while the table entry below uses the remaining
		// time for its end.
		if (alarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.ACTIVE) {
			startAlarm(id, alarmInfo.getTotalTime());
		}
		long now = System.currentTimeMillis();
		timers4Me.putAlarmStatusInfo(new AlarmStatusInfo(id, alarmInfo.getAlarmStatus(), now, (now + (alarmInfo
				.getRemainTime() * 1000L)), alarmInfo.getRemainTime(), alarmInfo.getMessage()));
	}

	/**
	 * Get the info of a timer.
	 * 
	 * @param id
	 * @return
	 */
	public AlarmInfo getAlarmInfo(int id) {
		// Stays null when no row has this id.
		AlarmInfo alarmInfo = null;
		Cursor mCursor = timers4Me.myDataBaseAdapter.fetchData(id);
		if (mCursor.getCount() > 0) {
			// Column 2 holds the TimerCategory value, which equals its ordinal; a value out of range throws.
			EnumManager.TimerCategory timerCayegory = EnumManager.TimerCategory.values()[mCursor
					.getShort(TimersColumns.TIEMRCATEGORY_INDEX)];
			EnumManager.Category category = EnumManager.Category.getCategoryByValue(mCursor
					.getShort(TimersColumns.CATEGORY_INDEX));
			int labelNo = mCursor.getInt(TimersColumns.POSITION_INDEX);
			String labelIconURI = mCursor.getString(TimersColumns.ICONURI_INDEX);
			String message = mCursor.getString(TimersColumns.MSG_INDEX);
			int totalTime = mCursor.getInt(TimersColumns.TOTALTIME_INDEX);
			int remainTime = mCursor.getInt(TimersColumns.REMAINTIME_INDEX);
			String ringtoneURL = mCursor.getString(TimersColumns.RINGTONEURI_INDEX);
			EnumManager.AlarmStatus alarmStatus = EnumManager.AlarmStatus.getAlarmStatusByValue(mCursor
					.getInt(TimersColumns.STATUS_INDEX));

			long lastTouchTime = mCursor.getLong(TimersColumns.LASTUSEDTIME_INDEX);
			long predictEndTime = mCursor.getLong(TimersColumns.PREDICTENDTIME_INDEX);
			long planEndTime = mCursor.getLong(TimersColumns.PLANEDENDTIME_INDEX);

			int labelColor = mCursor.getInt(TimersColumns.LABELCOLOR_INDEX);
			String iconImagePath = mCursor.getString(TimersColumns.ICONREALPATH_INDEX);
			String timerDescription = mCursor.getString(TimersColumns.TIMERDESCRIPTION_INDEX);

			alarmInfo = new AlarmInfo(id, labelNo, timerCayegory, category, labelIconURI, iconImagePath, labelColor,
					message, timerDescription, ringtoneURL, alarmStatus, totalTime, remainTime, lastTouchTime,
					predictEndTime, planEndTime);
		}
		// Closed on both paths, including when no row is found.
		mCursor.close();
		return alarmInfo;
	}

}
