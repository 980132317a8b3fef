/*
 * Keeps the app-wide state of every timer: on creation it opens the database adapter and fills an
 * in-memory Hashtable, keyed by timer id, with one AlarmStatusInfo per stored row. The other
 * methods read and change those entries in place, and several work out the seconds left from a
 * start time and the current clock. Two methods skip the table and read the first row of an
 * ordered database query instead. Methods that read fields of an entry need its id to be in the
 * table already, because they do not check for null.
 */
package com.telmelio.honeycombtimer;

import android.app.ActivityManager;
import android.app.Application;
import android.database.Cursor;

import com.telmelio.honeycombtimer.provider.AlarmStatusInfo;
import com.telmelio.honeycombtimer.provider.MyDataBaseAdapter;
import com.telmelio.honeycombtimer.provider.MyDataBaseAdapter.TimersColumns;
import com.telmelio.honeycombtimer.publicfunction.EnumManager;
import com.telmelio.honeycombtimer.publicfunction.PublicFunction;
import com.telmelio.honeycombtimer.publicfunction.TimeFormatter;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class HoneycombTimer extends Application {
	public static final boolean ENABLE_DEBUG = false;

	public static String PREFS_NAME = "com.telmelio.honeycombtimer";
	/**
	 * Initial capacity and load factor, used only when the table is created in onCreate.
	 */
	private int INITIAL_CAPATITY = 5;
	private float LOAORD_FACT = 0.8f;

	/**
	 * One entry per timer id, taken from the _ID column; entries are changed in place, so callers
	 * holding a returned object see later updates.
	 */
	private Hashtable<Integer, AlarmStatusInfo> stateTable;

	/**
	 * Public so TimerManager can write rows directly; it is opened in onCreate and closed in
	 * onTerminate.
	 */
	public MyDataBaseAdapter myDataBaseAdapter;

	public HoneycombTimer() {

	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The table and the open adapter must both exist before loadAllAlarmInfo, which reads
		// through one and writes into the other.
		stateTable = new Hashtable<Integer, AlarmStatusInfo>(INITIAL_CAPATITY, LOAORD_FACT);
		myDataBaseAdapter = new MyDataBaseAdapter(this);
		myDataBaseAdapter.open();

		loadAllAlarmInfo();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		if (myDataBaseAdapter != null) {
			myDataBaseAdapter.close();
		}
	}

	public AlarmStatusInfo getAlarmStatusInfo(int hashID) {
		return stateTable.get(hashID);
	}

	public Date getStartTime(int hashID) {
		AlarmStatusInfo alarmStatusInfo = stateTable.get(hashID);

		return alarmStatusInfo.getStartTime();
	}

	/**
	 * Get an array of stateTable's values.
	 * 
	 * @return
	 */
	public Object[] getAllAlarmStatusInfo() {
		return stateTable.values().toArray();
	}

	/**
	 * Add a timer's state to the hash table.
	 * 
	 * @param alarmStatusInfo
	 */
	public void putAlarmStatusInfo(AlarmStatusInfo alarmStatusInfo) {
		// Keyed by the object's own id, so an existing entry with the same id is replaced.
		stateTable.put(alarmStatusInfo.getID(), alarmStatusInfo);
	}

	/**
	 * Update the message of the state of timer.
	 * 
	 * @param hashID
	 *            Timer's ID
	 * @param message
	 *            Timer's message
	 */
	public void updateAlarmMessage(int hashID, String message) {
		AlarmStatusInfo alarmStatusInfo = stateTable.get(hashID);
		alarmStatusInfo.setMsg(message);
		stateTable.put(hashID, alarmStatusInfo);
	}

	/**
	 * Reset the information in the timer.
	 * 
	 * @param hashID
	 * @param totalTime
	 */
	public void resetAlarmStatusInfo(int hashID, int totalTime) {
		AlarmStatusInfo alarmStatusInfo = stateTable.get(hashID);

		// An unknown id is ignored without error.
		if (alarmStatusInfo != null) {
			alarmStatusInfo.setAlarmStatus(EnumManager.AlarmStatus.STOP);
			alarmStatusInfo.setRemainTotalSeconds(totalTime);
			stateTable.put(hashID, alarmStatusInfo);
		}
	}

	/**
	 * Delete a timer information in the hash table.
	 * 
	 * @param hashID
	 */
	public void removeAlarmStatusInfo(int hashID) {
		stateTable.remove(hashID);
	}

	/**
	 * Get an AlarmStatus Object.
	 * 
	 * @param hashID
	 * @param alarmStatus
	 * @return An AlarmStatus object.
	 */
	public AlarmStatusInfo getAlarmStatusInfo(int hashID, EnumManager.AlarmStatus alarmStatus) {
		// Changes the stored entry itself and returns it, so the table already holds the change.
		// ACTIVE restarts the clock: with 90 seconds left, the end time is set 90,000 ms after
		// now. Any other status subtracts elapsedSeconds since the last start and floors the
		// result at zero: with 300 left and 120 elapsed, 180 is stored; with 400 elapsed, 0.
		AlarmStatusInfo tempInfo = stateTable.get(hashID);
		Date now = new Date(System.currentTimeMillis());
		int remainSeconds = tempInfo.getRemainTotalSeconds();

		if (alarmStatus == EnumManager.AlarmStatus.ACTIVE) {
			// activated
			tempInfo.setStartTime(now);

			tempInfo.setEndTime(new Date(now.getTime() + remainSeconds * 1000L));

		} else {
			// pause, snooze, stop
			Date startTime = tempInfo.getStartTime();
			int elapsedSeconds = PublicFunction.longMiliSecondToInt(now.getTime() - startTime.getTime());

			if (remainSeconds > elapsedSeconds) {
				tempInfo.setRemainTotalSeconds(remainSeconds - elapsedSeconds);
			} else {
				tempInfo.setRemainTotalSeconds(0);
			}
		}

		tempInfo.setAlarmStatus(alarmStatus);
		return tempInfo;
	}

	/**
	 * Delete all data in the hash table.
	 */
	public void removeAllAlarm() {
		stateTable.clear();
	}

	/**
	 * Get the remained seconds.
	 * 
	 * @param hashID
	 * @return
	 */
	public int getRemainSeconds(int hashID) {
		AlarmStatusInfo tempInfo = stateTable.get(hashID);

		return computeReaminSeconds(tempInfo);
	}

	/**
	 * Compute the remained seconds after timer is stoped.
	 * 
	 * @param alarmStatusInfo
	 * @return
	 */
	private int computeReaminSeconds(AlarmStatusInfo alarmStatusInfo) {
		// ACTIVE counts down: 300 left and elapsedSeconds of 120 returns 180, floored at 0. SNOOZE
		// instead counts up and returns elapsedSeconds since the start. Any other status returns
		// 0.
		int elapsedSeconds;
		if (alarmStatusInfo.getAlarmStatus() == EnumManager.AlarmStatus.ACTIVE) {

			Date startTime = alarmStatusInfo.getStartTime();
			elapsedSeconds = PublicFunction.longMiliSecondToInt(System.currentTimeMillis() - startTime.getTime());

			int remainSeconds = alarmStatusInfo.getRemainTotalSeconds() - elapsedSeconds;
			if (remainSeconds > 0) {
				return remainSeconds;
			} else {
				return 0;
			}
		} else if (alarmStatusInfo.getAlarmStatus() == EnumManager.AlarmStatus.SNOOZE) {
			Date startTimeData = alarmStatusInfo.getStartTime();
			elapsedSeconds = PublicFunction.longMiliSecondToInt(System.currentTimeMillis() - startTimeData.getTime());

			// A negative elapsed value, such as after the clock moves backwards, returns 0.
			if (elapsedSeconds > 0) {
				return elapsedSeconds;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Query the nearest alarm.
	 * 
	 * @param is24HoursFormat
	 * @return
	 */
	public String[] getFormatedNearestAlarm(boolean is24HoursFormat) {
		// Returns null when the query has no rows; otherwise a two-element array of the message
		// and a "from … to …" text for the first row.
		String[] alarmInfo = null;
		Cursor queryCursor = myDataBaseAdapter.getOrderedTimers();
		if (queryCursor.getCount() == 0) {
			queryCursor.close();
			return alarmInfo;
		}

		// The stored times are in seconds and are multiplied by 1000 below to build Dates.
		long startTime = queryCursor.getLong(TimersColumns.LASTUSEDTIME_INDEX);
		long predictEndTime = queryCursor.getLong(TimersColumns.PREDICTENDTIME_INDEX);
		String message = queryCursor.getString(TimersColumns.MSG_INDEX);
		Date startDatetimeOfToday = TimeFormatter.getStartDatetimeOfDay();
		Date endDatetimeOfToday = TimeFormatter.getEndDatetimeOfDay();

		// Every column is read before the cursor is closed, and only then are the strings built.
		queryCursor.close();
		alarmInfo = new String[] {
				message,
				getString(R.string.from)
						+ TimeFormatter.format(is24HoursFormat, startDatetimeOfToday, endDatetimeOfToday,
								new Date(startTime * 1000)) // Start Time
						+ getString(R.string.to)
						+ TimeFormatter.format(is24HoursFormat, startDatetimeOfToday, endDatetimeOfToday,
								new Date(predictEndTime * 1000)) };
		return alarmInfo;
	}

	/**
	 * Check if there is any timer being active.
	 * 
	 * @return
	 */
	public boolean hasActiveAlarm() {
		// Returns as soon as one ACTIVE entry is found.
		for (Enumeration<AlarmStatusInfo> e = stateTable.elements(); e.hasMoreElements();) {
			AlarmStatusInfo tempInfo = e.nextElement();
			if (tempInfo.getAlarmStatus() == EnumManager.AlarmStatus.ACTIVE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Update the AlarmStatus content.
	 * 
	 * @param alarmStatusInfo
	 */
	public void updateAlarmStatusInfo(AlarmStatusInfo alarmStatusInfo) {
		// Status and message are always copied. Start, end and remaining seconds are copied only
		// when the new status is ACTIVE, so a pause keeps the existing time fields. The id must
		// already be in the table.
		int id = alarmStatusInfo.getID();
		AlarmStatusInfo tempInfo = stateTable.get(id);

		tempInfo.setAlarmStatus(alarmStatusInfo.getAlarmStatus());
		if (alarmStatusInfo.getAlarmStatus() == EnumManager.AlarmStatus.ACTIVE) {
			tempInfo.setStartTime(alarmStatusInfo.getStartTime());
			tempInfo.setEndTime(alarmStatusInfo.getEndTime());
			tempInfo.setRemainTotalSeconds(alarmStatusInfo.getRemainTotalSeconds());

		}

		tempInfo.setMsg(alarmStatusInfo.getMsg());

		stateTable.put(id, tempInfo);
	}

	/**
	 * Load all alarms' data into the hash table.
	 */
	public void loadAllAlarmInfo() {
		// Ids already in the table are skipped, so calling this again adds only new rows and
		// leaves changed entries alone.
		Cursor alarmAllInfo = myDataBaseAdapter.fetchAllData();
		// A null cursor leaves the table empty.
		if (alarmAllInfo != null) {
			while (alarmAllInfo.moveToNext()) {
				int id = alarmAllInfo.getInt(TimersColumns._ID_INDEX);
				if (getAlarmStatusInfo(id) == null) {

					EnumManager.AlarmStatus status = EnumManager.AlarmStatus.getAlarmStatusByValue(alarmAllInfo
							.getInt(TimersColumns.STATUS_INDEX));

					long now_Long = System.currentTimeMillis();
					int now_int = PublicFunction.longMiliSecondToInt(now_Long);
					int remainTime;
					int endTime;

					switch (status) {
					case ACTIVE:
						endTime = alarmAllInfo.getInt(TimersColumns.PREDICTENDTIME_INDEX);
						// The predicted end minus now_int, with no floor: a stored end 45 past
						// now_int gives 45, and one already past gives a negative value.
						remainTime = endTime - now_int;
						break;

					default:// 1.Pause 2.stop 3.snooze
						remainTime = alarmAllInfo.getInt(TimersColumns.REMAINTIME_INDEX);
						break;
					}

					String msg = alarmAllInfo.getString(TimersColumns.MSG_INDEX);

					// Every loaded entry starts its clock now, with the end remainTime seconds
					// ahead.
					putAlarmStatusInfo(new AlarmStatusInfo(id, status, now_Long, (now_Long + remainTime * 1000L),
							remainTime, msg));
				}
			}
			alarmAllInfo.close();
		}
	}

	public void clear() {
		stateTable.clear();
	}

	public boolean isServiceStarted(String serviceName) {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the first 100 running services are compared, by fully qualified class name.
		List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager.getRunningServices(100);
		for (int i = 0; i < mServiceList.size(); i++) {
			if (serviceName.equals(mServiceList.get(i).service.getClassName()) == true) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Get the most recent Alarm's id.
	 * 
	 * @return
	 */
	public int getNearsetAlarmId() {
		// Returns -1 when no timer is active, otherwise the id of the row at the cursor's current
		// position.
		Cursor mQueryCursor = myDataBaseAdapter.getActiveOrderedTimers();
		if (mQueryCursor.getCount() == 0) {
			mQueryCursor.close();
			return -1;
		} else {
			int id = mQueryCursor.getInt(TimersColumns._ID_INDEX);
			mQueryCursor.close();
			return id;
		}
	}
}
