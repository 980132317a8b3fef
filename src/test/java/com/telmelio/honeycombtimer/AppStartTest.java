/*
 * Checks, under Robolectric, that the application rebuilds each timer's state from the database on
 * start, that the timer list orders its rows by the stored sort settings, and that the list's
 * one-second tick recomputes the time left. Timers are written through Helpers.addTimer before the
 * in-memory state is dropped or a fresh list screen is built. startList builds AlarmList and lays
 * out its rows, labels joins the label text of every laid-out row, and text reads one TextView out
 * of a given row.
 */
package com.telmelio.honeycombtimer;

import static com.telmelio.honeycombtimer.Helpers.addTimer;
import static com.telmelio.honeycombtimer.Helpers.app;
import static com.telmelio.honeycombtimer.Helpers.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.honeycombtimer.activity.AlarmList;
import com.telmelio.honeycombtimer.provider.AlarmStatusInfo;
import com.telmelio.honeycombtimer.publicfunction.EnumManager.AlarmStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startOpensTheDatabaseAndLoadsEveryTimersState() {
		int paused = addTimer("Tea", 300, AlarmStatus.PAUSE);
		int running = addTimer("Eggs", 600, AlarmStatus.ACTIVE);
		// Drops the in-memory states, so onCreate has to rebuild them from the stored rows instead
		// of finding them already loaded.
		app().removeAllAlarm();

		app().onCreate();

		AlarmStatusInfo pausedState = app().getAlarmStatusInfo(paused);
		assertEquals(AlarmStatus.PAUSE, pausedState.getAlarmStatus());
		assertEquals(300, pausedState.getRemainTotalSeconds());
		assertEquals("Tea", pausedState.getMsg());
		// An active timer has what is left until its stored end.
		assertEquals(AlarmStatus.ACTIVE, app().getAlarmStatusInfo(running).getAlarmStatus());
		// One second of slack, because the time left is worked out from the wall clock some
		// moments after the add.
		assertTrue(Math.abs(app().getRemainSeconds(running) - 600) <= 1);
	}

	@Test
	public void listShowsTimersInTheOrderTheSettingsAsk() {
		addTimer("Medium", 120, AlarmStatus.STOP);
		addTimer("Long", 900, AlarmStatus.PAUSE);
		addTimer("Short", 60, AlarmStatus.ACTIVE);

		prefs().edit().putBoolean("workTimerOnTop", false).putInt("Sort by", 5).commit();
		// With sort 5 and running timers not lifted, the rows come out by length, shortest first:
		// Short 60, Medium 120, Long 900.
		assertEquals("Short Medium Long", labels(startList()));

		// Running timers first, then by length, longest first.
		prefs().edit().putBoolean("workTimerOnTop", true).putInt("Sort by", 4).commit();
		assertEquals("Short Long Medium", labels(startList()));
	}

	@Test
	public void listCountsDownEachSecond() {
		int id = addTimer("Short", 600, AlarmStatus.ACTIVE);
		ListView list = startList();
		// The timer started 100 s earlier than it did; the next tick shows what is left now.
		AlarmStatusInfo state = app().getAlarmStatusInfo(id);
		state.setStartTime(new Date(state.getStartTime().getTime() - 100000));

		// Moves the main looper's clock on by one second, so the list's scheduled refresh runs
		// once.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		int shown = Integer.parseInt(text(list, 0, R.id.minuteValues).trim()) * 60
				+ Integer.parseInt(text(list, 0, R.id.secondValues).trim());
		assertTrue(Math.abs(shown - app().getRemainSeconds(id)) <= 1);
		// A 600 s timer moved back 100 s has at most 500 s left, so the shown value must come from
		// the moved start and not from an earlier countdown.
		assertTrue(shown <= 500);
	}

	private static ListView startList() {
		AlarmList activity = Robolectric.buildActivity(AlarmList.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.timersListView);
		// Without this the list has no child rows to read, and labels would return an empty
		// string.
		Shadows.shadowOf(list).populateItems();
		return list;
	}

	private static String labels(ListView list) {
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			labels.append(i == 0 ? "" : " ").append(text(list, i, R.id.ListMessage));
		}
		return labels.toString();
	}

	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}
}
