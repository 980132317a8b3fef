/*
 * Stores timers and a timer history log in one on-device SQLite database with two tables, and
 * wraps all reads and writes for both. A caller builds the adapter with a Context and calls
 * open(), which creates the private DatabaseHelper, gets a writable database and makes sure the
 * timer table can be queried. Every other method works on the shared mSQLiteDatabase field, so
 * open() must come first and close() last. The two nested column classes supply the column names,
 * and their index constants give cursor positions for both explicit projections and the "select *"
 * or null-projection queries. Several methods handle a failed query by re-running both CREATE
 * TABLE statements.
 */
package com.telmelio.honeycombtimer.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.telmelio.honeycombtimer.publicfunction.EnumManager;
import com.telmelio.honeycombtimer.publicfunction.PublicFunction;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * MyDataBaseAdapter
 * 
 * This is a easy implement class to operator SQLite
 * 
 */
public class MyDataBaseAdapter {
	/**
	 * One shared pattern for the log table's starttime and endtime text columns.
	 * insertTimerLogInfo writes with it and getTimerLogInfo(Date, Date, int) compares with it, so
	 * a change here must suit both. The fields are zero-padded and run from most to least
	 * significant, so comparing the strings orders them the same way as the times.
	 */
	private static final SimpleDateFormat DB_TIMESTAMP_Format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static final String DB_NAME = "HoneycombTimer.db";
	private static final String DB_TABLE_TIMER = "AlarmInfos";
	private static final String DB_TABLE_TIMER_LOG = "TimerLog";
	/**
	 * Passed to SQLiteOpenHelper. onUpgrade does nothing, so raising this number leaves an
	 * existing database's tables as they are.
	 */
	private static final int DB_VERSION = 1;

	// -- Create Timer Table
	private static final String DB_CREATE_TABLE_TIMER = "CREATE TABLE "
			+ DB_TABLE_TIMER + "(" + TimersColumns._ID
			+ " INTEGER PRIMARY KEY," + TimersColumns.POSITION
			+ " INTEGER," + TimersColumns.TIEMRCATEGORY + " INTEGER,"
			+ TimersColumns.CATEGORY + " INTERGER," + TimersColumns.ICONURI
			+ " VARCHAR(100)," + TimersColumns.ICONREALPATH
			+ " VARCHAR(50)," + TimersColumns.LABELCOLOR
			+ " INTEGER NOT NULL," + TimersColumns.MSG
			+ " VARCHAR(30) NOT NULL," + TimersColumns.TIMERDESCRIPTION
			+ " VARCHAR(500)," + " " + TimersColumns.RINGTONEURI
			+ " VARCHAR(100)," + TimersColumns.STATUS
			+ " INTEGER NOT NULL," + TimersColumns.TOTALTIME
			+ " INTEGER NOT NULL," + TimersColumns.REMAINTIME
			+ " INTEGER NOT NULL," + TimersColumns.STARTTIME
			+ " UNSIGNED BIG INT," + TimersColumns.LASTUSEDTIME
			+ " UNSIGNED BIG INT," + TimersColumns.PREDICTENDTIME
			+ " UNSIGNED BIG INT," + TimersColumns.PLANEDENDTIME
			+ " UNSIGNED BIG INT," + TimersColumns.VOLUME + " TINYINT,"
			+ TimersColumns.SNOOZE + " INTEGER," + TimersColumns.REPEATMODE
			+ " TINYINT," + TimersColumns.REPEATTIMES + " TINYINT,"
			+ TimersColumns.CURRENTBOUND + " TINYINT,"
			+ TimersColumns.TRIGGERMODE + " TINYINT,"
			+ TimersColumns.TRIGGERTIMERID + " INTEGER,"
			+ TimersColumns.OTHER1 + " VARCHAR(100)," + TimersColumns.OTHER2
			+ " VARCHAR(100));";

	// -- Create AlarmLog Table
	private static final String DB_CREATE_TABLE_TIMER_LOG = "CREATE TABLE "
			+ DB_TABLE_TIMER_LOG + "("
			+ TimersLogColumns._ID + " INTEGER PRIMARY KEY,"
			+ TimersLogColumns.ICONURI + " VARCHAR(100),"
			+ TimersLogColumns.TIMERID + " INTEGER,"
			+ TimersLogColumns.CATEGORY + " INTERGER,"
			+ TimersLogColumns.TIMERLABEL + " VARCHAR(30),"
			+ TimersLogColumns.LABELCOLOR + " INTEGER,"
			+ TimersLogColumns.STARTSTATUS + " INTEGER,"
			+ TimersLogColumns.STARTTIME + " TIMESTAMP,"
			+ TimersLogColumns.ENDSTATUS + " INTEGER,"
			+ TimersLogColumns.ENDTIME + " TIMESTAMP,"
			+ TimersLogColumns.PLANNEDDURATION + " INTEGER,"
			+ TimersLogColumns.SNOOZEDURATION + " INTEGER,"
			+ TimersLogColumns.DISMISSDURATION + " INTEGER,"
			+ TimersLogColumns.OTHER1 + " VARCHAR(100),"
			+ TimersLogColumns.OTHER2 + " VARCHAR(100));";

	/**
	 * Kept only so that open() can build the helper later; the constructor does not touch the
	 * database.
	 */
	private Context mContext = null;
	/**
	 * Stays null until open() runs. Every query and update method dereferences it without a check.
	 */
	private SQLiteDatabase mSQLiteDatabase = null;
	private DatabaseHelper mDatabaseHelper = null;

	/**
	 * Column names and cursor positions for the timer table.
	 */
	public static class TimersColumns implements BaseColumns {

		public static final String _ID = "_id";
		public final static String TIEMRCATEGORY = "timercategory";
		public final static String CATEGORY = "category";
		public final static String POSITION = "position";
		public final static String ICONURI = "iconuri";
		public final static String ICONREALPATH = "iconRealPath";
		public final static String LABELCOLOR = "labelcolor";
		public final static String MSG = "message";
		public final static String TIMERDESCRIPTION = "timerDescription";
		public final static String RINGTONEURI = "ringtoneuri";
		public final static String STATUS = "status";
		public final static String TOTALTIME = "totaltime";
		public final static String REMAINTIME = "remaintime";
		public final static String STARTTIME = "starttime";
		public final static String LASTUSEDTIME = "lastusedtime";
		public final static String PREDICTENDTIME = "predictendtime";
		public final static String PLANEDENDTIME = "planedendtime";
		public final static String VOLUME = "volume";
		public final static String SNOOZE = "snooze";
		public final static String REPEATMODE = "repeatmode";
		public final static String REPEATTIMES = "repeattimes";
		public final static String CURRENTBOUND = "currentbound";
		public static final String TRIGGERMODE = "triggermode";
		public static final String TRIGGERTIMERID = "triggertimerid";
		// entry:other1
		public static final String OTHER1 = "other1";
		// entry:other2
		public static final String OTHER2 = "other2";

		// Column Index
		public static final int _ID_INDEX = 0;
		/**
		 * The index constants follow the order of TIMER_QUERY_COLUMNS, which is also the column
		 * order of DB_CREATE_TABLE_TIMER. That makes them valid for cursors built with that
		 * projection and for null-projection queries such as getMaxID and getActiveAlarm.
		 * Reordering any one of the three breaks the others.
		 */
		public static final int POSITION_INDEX = 1;
		public static final int TIEMRCATEGORY_INDEX = 2;
		public static final int CATEGORY_INDEX = 3;
		public static final int ICONURI_INDEX = 4;
		public static final int ICONREALPATH_INDEX = 5;
		public static final int LABELCOLOR_INDEX = 6;
		public static final int MSG_INDEX = 7;
		public static final int TIMERDESCRIPTION_INDEX = 8;
		public static final int RINGTONEURI_INDEX = 9;
		public static final int STATUS_INDEX = 10;
		public static final int TOTALTIME_INDEX = 11;
		public static final int REMAINTIME_INDEX = 12;
		public static final int STARTTIME_INDEX = 13;
		public static final int LASTUSEDTIME_INDEX = 14;
		public static final int PREDICTENDTIME_INDEX = 15;
		public static final int PLANEDENDTIME_INDEX = 16;
		public static final int VOLUME_INDEX = 17;
		public static final int SNOOZE_INDEX = 18;
		public static final int REPEATMODE_INDEX = 19;
		public static final int REPEATTIMES_INDEX = 20;
		public static final int CURRENTBOUND_INDEX = 21;
		public static final int TRIGGERMODE_INDEX = 22;
		public static final int TRIGGERTIMERID_INDEX = 23;
		public static final int OTHER1_INDEX = 24;
		public static final int OTHER2_INDEX = 25;

		// Query Columns
		final static String[] TIMER_QUERY_COLUMNS = { _ID, POSITION,
				TIEMRCATEGORY, CATEGORY, ICONURI, ICONREALPATH, LABELCOLOR,
				MSG, TIMERDESCRIPTION, RINGTONEURI, STATUS, TOTALTIME,
				REMAINTIME, STARTTIME, LASTUSEDTIME, PREDICTENDTIME,
				PLANEDENDTIME, VOLUME, SNOOZE, REPEATMODE, REPEATTIMES,
				CURRENTBOUND, TRIGGERMODE, TRIGGERTIMERID, OTHER1, OTHER2 };
	}

	/**
	 * Column names and cursor positions for the timer log table.
	 */
	public static class TimersLogColumns implements BaseColumns {
		// Table columns
		public static final String _ID = "_id";
		public static final String CATEGORY = "category";
		public static final String ENDTIME = "endtime";
		public static final String ENDSTATUS = "endstatus";
		public static final String STARTSTATUS = "startstatus";
		public static final String STARTTIME = "starttime";
		public static final String TIMERID = "timerid";
		public static final String ICONURI = "iconuri";
		public static final String TIMERLABEL = "timerlabel";
		/**
		 * The constant is named like the timer table's one, but the column it names here is
		 * "timercolor", not "labelcolor".
		 */
		public static final String LABELCOLOR = "timercolor";
		// entry:plannedDuration SECOND unit
		public static final String PLANNEDDURATION = "plannedduration";
		// entry:snoozeDuration SECOND unit
		public static final String SNOOZEDURATION = "snoozeduration";
		// entry:dimissDuration SECOND unit
		public static final String DISMISSDURATION = "dismissduration";
		public static final String OTHER1 = "other1";
		public static final String OTHER2 = "other2";

		// Column Index
		public static final int _ID_INDEX = 0;
		/**
		 * These positions match both TIMER_LOG_QUERY_COLUMNS and the CREATE order. That is why the
		 * "select *" cursor from getCountTimerLogInfo can be read with them too.
		 */
		public static final int ICONURI_INDEX = 1;
		public static final int TIMERID_INDEX = 2;
		public static final int CATEGORY_INDEX = 3;
		public static final int TIMERLABEL_INDEX = 4;
		public static final int LABELCOLOR_INDEX = 5;
		public static final int STARTSTATUS_INDEX = 6;
		public static final int STARTTIME_INDEX = 7;
		public static final int ENDSTATUS_INDEX = 8;
		public static final int ENDTIME_INDEX = 9;
		public static final int PLANNEDDURATION_INDEX = 10;
		public static final int SNOOZEDURATION_INDEX = 11;
		/**
		 * other1 and other2 are at positions 13 and 14 of the query columns and have no index
		 * constant here.
		 */
		public static final int DISMISSDURATION_INDEX = 12;

		// Query Columns
		final static String[] TIMER_LOG_QUERY_COLUMNS = { _ID, ICONURI,
				TIMERID, CATEGORY, TIMERLABEL, LABELCOLOR, STARTSTATUS,
				STARTTIME, ENDSTATUS, ENDTIME, PLANNEDDURATION,
				SNOOZEDURATION, DISMISSDURATION, OTHER1, OTHER2 };
	}

	/*
	 * Database Helper
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		// -- DROP Table
		private static final String DB_DROP_TABLE_ALARMINFO = "DROP TABLE IF EXISTS "
				+ DB_TABLE_TIMER + ";";
		private static final String DB_DROP_TABLE_TIMER_LOG = "DROP TABLE IF EXISTS "
				+ DB_TABLE_TIMER_LOG + ";";

		/*
		 * MyDatabaseHelper Constructor
		 */
		DatabaseHelper(Context context) {
			// Passes a null CursorFactory, so the default cursors are used. The database file is
			// opened or created lazily, when getWritableDatabase is first called in open().
			super(context, DB_NAME, null, DB_VERSION);
		}

		/**
		 * Called by SQLiteOpenHelper only when the database file is first created. Both tables are
		 * made in one step.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DB_CREATE_TABLE_TIMER);
			db.execSQL(DB_CREATE_TABLE_TIMER_LOG);
		}

		/**
		 * Empty body: a version change keeps the old tables and runs no migration.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}

	/*
	 * MyDataBaseAdapter Constructor
	 */
	public MyDataBaseAdapter(Context context) {
		// Stores the context only; nothing is opened until open() is called.
		this.mContext = context;
	}

	public void close() {
		// Throws a NullPointerException if open() was never called, because the helper is only
		// created there.
		mDatabaseHelper.close();
	}

	/*
	 * Delete All alarm info
	 */
	public boolean deleteAllData() {
		// The where clause is the bare _id column. SQLite therefore deletes each row whose _id
		// counts as true, meaning non-zero. The method returns false when no row was removed.
		return mSQLiteDatabase.delete(DB_TABLE_TIMER, TimersColumns._ID, null) > 0;
	}

	/*
	 * delete alarm data by Index
	 */
	public boolean deleteData(long rowIndex) {
		// rowIndex is joined straight into the where clause. The result is true only if a row with
		// that _id existed and was deleted.
		return mSQLiteDatabase.delete(DB_TABLE_TIMER, TimersColumns._ID + "="
				+ rowIndex, null) > 0;
	}

	// the alarm data's max ID
	public int getMaxID() {
		// Reads _id from the last row of an unordered, all-column query; column 0 is _id by create
		// order. An empty table gives 0. Any exception re-runs both CREATE TABLE statements and
		// also gives 0.
		int maxID = 0;
		try {
			Cursor mCursor = mSQLiteDatabase.query(DB_TABLE_TIMER,
					null, null, null, null, null, null);
			if (mCursor != null) {
				if (mCursor.moveToLast()) {
					maxID = mCursor
							.getInt(TimersColumns._ID_INDEX);
				}
				mCursor.close();
			}
		} catch (Exception e) {
			mSQLiteDatabase
					.execSQL(DB_CREATE_TABLE_TIMER);
			mSQLiteDatabase
					.execSQL(DB_CREATE_TABLE_TIMER_LOG);
			maxID = 0;
		}
		return maxID;
	}

	/*
	 * fetch data by index
	 */
	public Cursor fetchData(int rowIndex) {
		// Runs a distinct query on one _id and moves to the first row. The caller must check
		// whether that move landed on a row, and must close the returned cursor.
		Cursor mCursor = mSQLiteDatabase.query(true, DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
				TimersColumns._ID + "=" + rowIndex, null, null, null, null,
				null);
		mCursor.moveToFirst();
		return mCursor;
	}

	/*
	 * get orderedTimerinfo
	 */
	public Cursor getOrderedTimers() throws SQLException {
		Cursor mCursor = null;
		// Rows come back with the earliest predicted end time first.
		String orderBy = TimersColumns.PREDICTENDTIME + " asc";
		try {
			// Selects rows whose stored status ordinal is 0 or 1. The cursor is positioned on its
			// first row, if there is one.
			mCursor = mSQLiteDatabase.query(DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
					TimersColumns.STATUS + "=0 OR "
							+ TimersColumns.STATUS + "=1", null, null,
					null, orderBy);
			mCursor.moveToFirst();
		} catch (Exception e) {
			// On failure both tables are created again and null is returned, so callers must
			// handle a null cursor.
			mSQLiteDatabase
					.execSQL(DB_CREATE_TABLE_TIMER);
			mSQLiteDatabase
					.execSQL(DB_CREATE_TABLE_TIMER_LOG);
			mCursor = null;
		}
		return mCursor;
	}

	/*
	 * get active orderedTimerinfo
	 */
	public Cursor getActiveOrderedTimers() throws SQLException {
		Cursor mCursor = null;
		String orderBy = TimersColumns.PREDICTENDTIME + " asc";
		try {
			// Same as getOrderedTimers, but limited to status ordinal 1. It also returns null
			// after re-running the CREATE statements on failure.
			mCursor = mSQLiteDatabase.query(DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
					TimersColumns.STATUS + "=1", null, null,
					null, orderBy);
			mCursor.moveToFirst();
		} catch (Exception e) {
			mSQLiteDatabase
					.execSQL(DB_CREATE_TABLE_TIMER);
			mSQLiteDatabase
					.execSQL(DB_CREATE_TABLE_TIMER_LOG);
			mCursor = null;
		}
		return mCursor;
	}

	/*
	 * judge is there active alarm
	 */
	public boolean haveActiveAlarm() {
		// Checks whether any row has status ordinal 0 or 1. The cursor is closed before returning,
		// and an exception while counting is printed and gives false.
		Cursor mCursor = mSQLiteDatabase.query(true, DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
				TimersColumns.STATUS + "=1 OR "
						+ TimersColumns.STATUS + "=0", null, null,
				null, null, null);
		boolean result = false;
		try {
			if (mCursor.getCount() > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		if (mCursor != null)
			mCursor.close();

		return result;
	}

	/*
	 * judge is there active singleTimer
	 */
	public boolean havePureActiveAlarm() {
		// Narrower than haveActiveAlarm: only status ordinal 1 counts.
		Cursor mCursor = mSQLiteDatabase.query(true, DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
				TimersColumns.STATUS + "=1",
				null, null, null, null, null);
		boolean result = false;
		try {
			if (mCursor.getCount() > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		if (mCursor != null)
			mCursor.close();

		return result;
	}

	/*
	 * fetchallalarm info
	 */
	public Cursor fetchAllData() {
		Cursor mCursor = null;
		// Sorts by status ordinal from low to high. Within equal status, the most recently used
		// timer comes first.
		String orderBy = TimersColumns.STATUS + " asc," + TimersColumns.LASTUSEDTIME
				+ " desc";
		try {
			mCursor = mSQLiteDatabase.query(DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
					null, null, null, null, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
			mCursor = null;
		}
		return mCursor;
	}

	/*
	 * fetchallalarm info
	 */
	public Cursor fetchAllDataByOrder(String orderBy) {
		Cursor mCursor = null;
		try {
			// orderBy is put into the SQL as given; null leaves the row order to SQLite. A bad
			// clause is caught, printed and returns null.
			mCursor = mSQLiteDatabase.query(DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
					null, null, null, null, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
			mCursor = null;
		}
		return mCursor;
	}

	/**
	 * get active alarm
	 * 
	 * @return active alarm
	 */
	public Cursor getActiveAlarm() {
		// A null projection returns every column in create order, so the TimersColumns index
		// constants still apply. Unlike getOrderedTimers, no ordering is applied and exceptions
		// are not caught.
		return mSQLiteDatabase.query(true, DB_TABLE_TIMER, null,
				TimersColumns.STATUS + "=0 OR "
						+ TimersColumns.STATUS + "=1", null, null,
				null, null, null);
	}

	public int getTimerCount() {
		int count = 0;
		// Loads all timer rows only to count them. The cursor is closed here, and the count is 0
		// if the query returns null.
		Cursor cursor = mSQLiteDatabase.query(DB_TABLE_TIMER, TimersColumns.TIMER_QUERY_COLUMNS,
				null, null, null, null, null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/*
	 * insert alarm info
	 */
	public long insertData(AlarmInfo aAlarm) {
		// Writes only the columns listed below. starttime, volume, snooze, the repeat and trigger
		// columns and other1/other2 stay NULL, and _id is assigned by SQLite.
		ContentValues initialValues = new ContentValues();

		// Attach values for each column
		initialValues.put(TimersColumns.TIEMRCATEGORY, aAlarm.getTimerCategory()
				.getValue());
		initialValues.put(TimersColumns.CATEGORY, aAlarm.getCategory().getValue());
		initialValues.put(TimersColumns.POSITION, aAlarm.getLabelNo());
		initialValues.put(TimersColumns.ICONURI, aAlarm.getIconUri());
		initialValues.put(TimersColumns.ICONREALPATH, aAlarm.getIconRealPath());
		initialValues.put(TimersColumns.LABELCOLOR, aAlarm.getLabelColor());
		initialValues.put(TimersColumns.MSG, aAlarm.getMessage());
		initialValues
				.put(TimersColumns.TIMERDESCRIPTION, aAlarm.getTimerDescription());
		// Status is stored as the enum's ordinal. Reordering the constants of AlarmStatus would
		// change what existing rows mean, and would change the 0/1 filters used by the queries
		// above.
		initialValues.put(TimersColumns.STATUS, aAlarm.getAlarmStatus()
				.ordinal());
		initialValues.put(TimersColumns.RINGTONEURI, aAlarm.getRingtoneUri());
		initialValues.put(TimersColumns.TOTALTIME, aAlarm.getTotalTime());
		initialValues.put(TimersColumns.REMAINTIME, aAlarm.getRemainTime());
		initialValues.put(TimersColumns.LASTUSEDTIME, aAlarm.getLastUsedTime());
		initialValues.put(TimersColumns.PREDICTENDTIME,
				aAlarm.getPredictEndTime());
		initialValues.put(TimersColumns.PLANEDENDTIME, aAlarm.getPlanedEndTime());

		// SQLiteDatabase.insert reports failure by returning -1, so callers get -1 or the new row
		// id.
		long rowIndex = -1;
		try {
			rowIndex = mSQLiteDatabase.insert(DB_TABLE_TIMER, null,
					initialValues);
		} catch (Exception e) {
			// If insert throws, both tables are created again and the insert is tried once more.
			// An exception from this second try is not caught.
			mSQLiteDatabase
					.execSQL(DB_CREATE_TABLE_TIMER);
			mSQLiteDatabase
					.execSQL(DB_CREATE_TABLE_TIMER_LOG);

			rowIndex = mSQLiteDatabase.insert(DB_TABLE_TIMER, null,
					initialValues);
		}

		return rowIndex;
	}

	/*
	 * open database
	 */
	public void open() throws SQLException {
		// Skips all work while a database is already open, so repeated calls do not create a
		// second helper.
		if (!isOpen()) {
			mDatabaseHelper = new DatabaseHelper(mContext);
			mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
			try {
				// A probe query on the timer table, closed at once. If it throws, both CREATE
				// TABLE statements are run.
				mSQLiteDatabase.query(DB_TABLE_TIMER,
						null, null, null, null, null, null).close();
			} catch (Exception e) {
				mSQLiteDatabase
						.execSQL(DB_CREATE_TABLE_TIMER);
				mSQLiteDatabase
						.execSQL(DB_CREATE_TABLE_TIMER_LOG);
			}
		}
	}

	public boolean isOpen() {
		// False before open() and after the underlying database has been closed.
		return mSQLiteDatabase == null ? false : mSQLiteDatabase.isOpen();
	}

	/*
	 * update alarm remain time
	 */
	public boolean update(int timerID, int remainTime) {
		ContentValues args = new ContentValues();
		// Changes only remaintime. The return value is true when the row with that _id was found.
		args.put(TimersColumns.REMAINTIME, remainTime);
		return mSQLiteDatabase.update(DB_TABLE_TIMER, args, TimersColumns._ID + "="
				+ timerID, null) > 0;
	}

	/**
	 * update alarm label color
	 * 
	 * @param timerID
	 * @param labelColor
	 */
	public boolean updateLabelColor(int timerID, int labelColor) {
		ContentValues args = new ContentValues();
		// Changes only the labelcolor column of the one matching row.
		args.put(TimersColumns.LABELCOLOR, labelColor);
		return mSQLiteDatabase.update(DB_TABLE_TIMER, args, TimersColumns._ID + "="
				+ timerID, null) > 0;
	}

	public boolean updateData(AlarmInfo aAlarm) {
		ContentValues initialValues = new ContentValues();

		// Attach values for each column
		initialValues.put(TimersColumns.TIEMRCATEGORY, aAlarm.getTimerCategory()
				.getValue());
		initialValues.put(TimersColumns.CATEGORY, aAlarm.getCategory().getValue());
		initialValues.put(TimersColumns.POSITION, aAlarm.getLabelNo());
		initialValues.put(TimersColumns.ICONURI, aAlarm.getIconUri());
		initialValues.put(TimersColumns.ICONREALPATH, aAlarm.getIconRealPath());
		initialValues.put(TimersColumns.LABELCOLOR, aAlarm.getLabelColor());
		initialValues.put(TimersColumns.MSG, aAlarm.getMessage());
		initialValues.put(TimersColumns.TIMERDESCRIPTION, aAlarm.getTimerDescription());
		initialValues.put(TimersColumns.TOTALTIME, aAlarm.getTotalTime());
		initialValues.put(TimersColumns.REMAINTIME, aAlarm.getRemainTime());
		initialValues.put(TimersColumns.RINGTONEURI, aAlarm.getRingtoneUri());

		initialValues.put(TimersColumns.STATUS, aAlarm.getAlarmStatus()
				.ordinal());
		initialValues.put(TimersColumns.LASTUSEDTIME, aAlarm.getLastUsedTime());
		initialValues.put(TimersColumns.PREDICTENDTIME,
				aAlarm.getPredictEndTime());
		initialValues.put(TimersColumns.PLANEDENDTIME, aAlarm.getPlanedEndTime());

		// Rewrites the same columns that insertData sets, keyed by the object's ID. False means no
		// row had that ID.
		return mSQLiteDatabase.update(DB_TABLE_TIMER, initialValues, TimersColumns._ID
				+ "=" + aAlarm.getID(), null) > 0;
	}

	/*
	 * set alarm Status and remain time
	 */
	public boolean setAlarmRemainTimeAndStatus(AlarmInfo alarmInfo) {
		ContentValues args = new ContentValues();
		// Status and remaining time are always written together in one update. lastusedtime uses 0
		// to mean "not set", so an existing value is kept.
		args.put(TimersColumns.STATUS, alarmInfo.getAlarmStatus().ordinal());
		args.put(TimersColumns.REMAINTIME, alarmInfo.getRemainTime());
		// the last used time is only written when it is set
		if (alarmInfo.getLastUsedTime() != 0) {
			args.put(TimersColumns.LASTUSEDTIME, alarmInfo.getLastUsedTime());
		}
		return mSQLiteDatabase.update(DB_TABLE_TIMER, args, TimersColumns._ID + "="
				+ alarmInfo.getID(), null) > 0;
	}

	/*
	 * set alarm Status
	 */
	public boolean setAlarmStatus(AlarmInfo alarmInfo) {
		ContentValues args = new ContentValues();
		args.put(TimersColumns.STATUS, alarmInfo.getAlarmStatus().ordinal());

		// Only a move to ACTIVE also writes the usage and end-time columns. Other statuses keep
		// the times already stored.
		if (alarmInfo.getAlarmStatus() == EnumManager.AlarmStatus.ACTIVE) {
			args.put(TimersColumns.LASTUSEDTIME, alarmInfo.getLastUsedTime());
			args.put(TimersColumns.PREDICTENDTIME, alarmInfo.getPredictEndTime());
			args.put(TimersColumns.PLANEDENDTIME, alarmInfo.getPlanedEndTime());
		}

		return mSQLiteDatabase.update(DB_TABLE_TIMER, args, TimersColumns._ID + "="
				+ alarmInfo.getID(), null) > 0;
	}

	/**
	 * update the columns
	 *
	 * @param timerID the kernel database ID
	 * @param columns field name
	 * @param values field value
	 */
	public boolean updateColumns(int timerID, String[] columns,
			String[] values) {
		boolean res = false;
		ContentValues args = new ContentValues();
		// columns and values are parallel arrays. A values array shorter than columns throws
		// ArrayIndexOutOfBoundsException, and every value is stored as a string.
		for (int i = 0; i < columns.length; i++) {
			args.put(columns[i], values[i]);
		}
		res = mSQLiteDatabase.update(DB_TABLE_TIMER, args, TimersColumns._ID + "="
				+ timerID, null) > 0;
		return res;
	}

	/**
	 * get TimerLog info
	 *
	 * @param dateStart
	 * @param dateEnd
	 * @param orderType
	 */
	public Cursor getTimerLogInfo(Date dateStart, Date dateEnd, int orderType) {
		String orderBy = PublicFunction.timerLogOrderBy(orderType);
		// Both bounds are strict, so an entry whose endtime equals dateStart or dateEnd to the
		// second is left out. The order clause comes from PublicFunction.timerLogOrderBy.
		return mSQLiteDatabase.query(DB_TABLE_TIMER_LOG,
				TimersLogColumns.TIMER_LOG_QUERY_COLUMNS, TimersLogColumns.ENDTIME + ">'"
						+ DB_TIMESTAMP_Format.format(dateStart) + "'" + " AND "
						+ TimersLogColumns.ENDTIME + "<'"
						+ DB_TIMESTAMP_Format.format(dateEnd) + "'", null,
				null, null, orderBy);
	}

	/**
	 * get TimerLog info by it's ID
	 *
	 * @param timerLogID
	 */
	public Cursor getTimerLogInfo(int timerLogID) {
		return mSQLiteDatabase.query(DB_TABLE_TIMER_LOG,
				TimersLogColumns.TIMER_LOG_QUERY_COLUMNS, TimersLogColumns._ID + "="
						+ timerLogID, null, null, null, null);
	}

	/**
	 * get all the TimerLog Info
	 *
	 * @param orderType
	 */
	public Cursor getAllTimerLogInfo(int orderType) {
		String orderBy = PublicFunction.timerLogOrderBy(orderType);
		return mSQLiteDatabase.query(DB_TABLE_TIMER_LOG,
				TimersLogColumns.TIMER_LOG_QUERY_COLUMNS, null, null, null, null,
				orderBy);
	}

	/**
	 * get TimerLogItem by the order
	 *
	 * @param orderType
	 *            time or frequency
	 * @param begin
	 *            row offset of the first item
	 * @param count
	 *            maximum number of items
	 */
	public Cursor getCountTimerLogInfo(int orderType, int begin, int count) {
		String orderBy = PublicFunction.timerLogOrderBy(orderType);
		// With begin=20 and count=10, this returns the 21st to 30th rows in orderBy order. The
		// numbers are joined in as text, and "select *" yields columns in create order.
		String sql = "select * from " + DB_TABLE_TIMER_LOG
				+ " order by " + orderBy + " limit " + count
				+ " offset " + begin;
		return mSQLiteDatabase.rawQuery(sql, null);
	}

	/**
	 * get TimerLogCount
	 *
	 * @return the number of log entries, or -1 on error
	 */
	public int getTimerLogCount() {
		int count = -1;
		try {
			// Counts rows without building a cursor. Any exception is printed and leaves -1, so -1
			// means failure rather than an empty log.
			count = (int) DatabaseUtils.queryNumEntries(mSQLiteDatabase,
					DB_TABLE_TIMER_LOG);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/*
	 * insert TimerLog
	 */
	public boolean insertTimerLogInfo(TimersLogInfo logInfo) {
		// Uses the same shared pattern that the date-range query compares against.
		SimpleDateFormat format = MyDataBaseAdapter.getDBTimestmpFormat();

		ContentValues initialValues = new ContentValues();

		initialValues.put(TimersLogColumns.ICONURI, logInfo.getIconUri());
		initialValues.put(TimersLogColumns.TIMERID, logInfo.getTimerID());
		initialValues.put(TimersLogColumns.TIMERLABEL, logInfo.getTimerLable());
		// A null start or end status leaves that column NULL instead of storing an ordinal.
		if (logInfo.getStartStatus() != null) {
			initialValues.put(TimersLogColumns.STARTSTATUS, logInfo
					.getStartStatus().ordinal());
		}

		initialValues.put(TimersLogColumns.STARTTIME,
				format.format(logInfo.getStartTimestamp()));
		if (logInfo.getEndStatus() != null) {
			initialValues.put(TimersLogColumns.ENDSTATUS,
					logInfo.getEndStatus().ordinal());
		}

		initialValues.put(TimersLogColumns.ENDTIME,
				format.format(logInfo.getEndTimestamp()));
		initialValues.put(TimersLogColumns.PLANNEDDURATION,
				logInfo.getPlannedDuration());
		initialValues.put(TimersLogColumns.SNOOZEDURATION,
				logInfo.getSnoozeDuration());
		initialValues.put(TimersLogColumns.DISMISSDURATION,
				logInfo.getDismissDuration());

		initialValues.put(TimersLogColumns.CATEGORY, logInfo.getCategory()
				.getValue());
		initialValues.put(TimersLogColumns.LABELCOLOR, logInfo.getLabelColor());
		// iconuri was already put above; ContentValues keeps one entry per key, so this writes the
		// same value again.
		initialValues.put(TimersLogColumns.ICONURI, logInfo.getIconUri());

		// insert returns -1 on failure, which makes this false; any new row id is positive.
		return mSQLiteDatabase.insert(DB_TABLE_TIMER_LOG, null,
				initialValues) > 0;
	}

	public boolean deleteTimerLogInfo(int timerLogID) {
		return mSQLiteDatabase.delete(DB_TABLE_TIMER_LOG,
				TimersLogColumns._ID + "=" + timerLogID, null) > 0;
	}

	public boolean deleteAllTimerLogInfo() {
		// A null where clause removes every log row. An already empty table gives false.
		return mSQLiteDatabase.delete(DB_TABLE_TIMER_LOG, null, null) > 0;
	}

	/**
	 * Returns the shared instance itself, so callers use the same pattern as the stored
	 * timestamps.
	 */
	public static SimpleDateFormat getDBTimestmpFormat() {
		return DB_TIMESTAMP_Format;
	}

}
