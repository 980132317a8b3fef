/*
 * Static helpers shared by the tests, so that every test reaches the application, settings and
 * database the same way. press and chooseItem act on the most recent AlertDialog and then drain
 * the main looper, so any work the click posted has run before the caller asserts.
 */
package com.telmelio.honeycombtimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import com.telmelio.honeycombtimer.provider.AlarmInfo;
import com.telmelio.honeycombtimer.publicfunction.EnumManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the tests share: the application, its settings, its timer rows, and the dialog on top.
 */
public final class Helpers {
	private Helpers() {
	}

	public static HoneycombTimer app() {
		return (HoneycombTimer) RuntimeEnvironment.getApplication();
	}

	public static SharedPreferences prefs() {
		return app().getSharedPreferences(HoneycombTimer.PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static long nowSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	/** Adds a timer as the main screen does, and returns its id. */
	public static int addTimer(String label, int seconds, EnumManager.AlarmStatus status) {
		// The last three arguments are seconds since the epoch: a 300 s timer added at 1000 gets
		// 1000, 1300 and 1300.
		long now = nowSeconds();
		new TimerManager(app()).qucikAddAlarm(new AlarmInfo(0, 0, EnumManager.TimerCategory.TIMER,
				EnumManager.Category.TIMER, null, null, -1, label, null, null, status, seconds, seconds, now,
				now + seconds, now + seconds));
		// The id is taken as the largest one in the table, which holds only because the row just
		// added is the newest.
		return app().myDataBaseAdapter.getMaxID();
	}

	/** A column of a timer's row, read as a long. */
	public static long column(int id, String name) {
		Cursor cursor = app().myDataBaseAdapter.fetchData(id);
		// The finally still closes the cursor when getColumnIndexOrThrow throws for an unknown
		// column name.
		try {
			return cursor.getLong(cursor.getColumnIndexOrThrow(name));
		} finally {
			cursor.close();
		}
	}

	public static void idle() {
		// Runs the tasks already queued on the main looper without moving its clock on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	public static void chooseItem(int index) {
		shadowOf(dialog()).clickOnItem(index);
		idle();
	}
}
