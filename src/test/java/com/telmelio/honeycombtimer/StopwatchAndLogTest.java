/*
 * Tests the stopwatch tab and the timer log. The stopwatch tests click start and lap and read the
 * digits in the TextSwitchers, with real sleeps, because the count follows the wall clock. The log
 * tests write log rows straight to the database with addLog, start AlarmList, open the log
 * fragment from the menu and read the adapter's row list. rows unwraps the header and footer
 * adapter that the ListView puts around the log adapter while a loading footer is present, and
 * logIds keeps only logs and drops the day headers. Every date comes from day, which counts whole
 * days from the start of today.
 */
package com.telmelio.honeycombtimer;

import static com.telmelio.honeycombtimer.Helpers.app;
import static com.telmelio.honeycombtimer.Helpers.idle;
import static com.telmelio.honeycombtimer.Helpers.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.telmelio.honeycombtimer.activity.AlarmList;
import com.telmelio.honeycombtimer.activity.HoneycombTimerPreferences;
import com.telmelio.honeycombtimer.activity.TimerLogFragment;
import com.telmelio.honeycombtimer.provider.TimerLogShowInfo;
import com.telmelio.honeycombtimer.provider.TimersLogInfo;
import com.telmelio.honeycombtimer.publicfunction.EnumManager;
import com.telmelio.honeycombtimer.publicfunction.TimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StopwatchAndLogTest {
	/**
	 * Set by startList or by the first test, and read by every helper that looks up views or
	 * fragments.
	 */
	private AlarmList activity;

	@Test
	public void stopwatchStartsLapsPausesAndResets() throws Exception {
		activity = Robolectric.buildActivity(AlarmList.class).setup().get();
		activity.findViewById(R.id.tabStopWatchLinearLayout).performClick();
		assertTrue(activity.findViewById(R.id.frag_stopwatch).isShown());
		// The button with id stop toggles between start and stop; lap changes to reset while the
		// stopwatch is stopped.
		Button start = (Button) activity.findViewById(R.id.stop);
		Button lap = (Button) activity.findViewById(R.id.lap);
		ListView laps = (ListView) activity.findViewById(R.id.lapListView);

		start.performClick();
		// Real time has to pass before the display moves, and idle then runs the refresh.
		Thread.sleep(300);
		idle();
		assertTrue(shown(R.id.millsecond) > 0 || shown(R.id.second) > 0);
		lap.performClick();
		assertEquals(1, laps.getAdapter().getCount());

		start.performClick();
		assertEquals(activity.getString(R.string.start), start.getText());
		assertEquals(activity.getString(R.string.reset), lap.getText());
		lap.performClick();
		assertEquals(0, laps.getAdapter().getCount());
		// Reset clears the laps and sets the shown time back to zero.
		assertEquals(0, shown(R.id.second) + shown(R.id.millsecond));
	}

	@Test
	public void aRunningStopwatchCountsOnceAfterTheScreenIsOpenedAgain() throws Exception {
		ActivityController<AlarmList> left = Robolectric.buildActivity(AlarmList.class).setup();
		left.get().findViewById(R.id.tabStopWatchLinearLayout).performClick();
		left.get().findViewById(R.id.stop).performClick();
		left.get().onBackPressed();
		// The first screen goes away with the stopwatch still running; the new screen must pick it
		// up and count each tenth once.
		left.pause().stop().destroy();

		startList();
		activity.findViewById(R.id.tabStopWatchLinearLayout).performClick();
		long start = System.currentTimeMillis();
		idle();
		int before = tenths();
		Thread.sleep(1000);
		idle();
		int counted = tenths() - before;
		long tenthsPassed = (System.currentTimeMillis() - start) / 100;
		// A doubled count would come to about twice tenthsPassed; the extra one allows for
		// rounding at both ends.
		assertTrue("counted " + counted + " tenths in " + tenthsPassed, counted > 0 && counted <= tenthsPassed + 1);

		activity.findViewById(R.id.stop).performClick();
		idle();
		int paused = tenths();
		Thread.sleep(300);
		idle();
		// While paused, the shown time stays the same although real time passes.
		assertEquals(paused, tenths());
		// Lap acts as reset while paused, so this clears the stopwatch.
		activity.findViewById(R.id.lap).performClick();
	}

	@Test
	public void logListsRowsUnderAHeaderForEachDayWithRowsWrittenSince() {
		addLog("Yesterday", -1, 8);
		addLog("Today", 0, 8);
		startList();
		// Written after the list has started, so the log must read its rows when it opens and not
		// when the activity starts.
		addLog("Later", 0, 9);
		openLog();

		List<TimerLogShowInfo> rows = rows();
		// Two day headers and three logs: today's header, the newest log first, then yesterday's
		// header and its log.
		assertEquals(5, rows.size());
		assertEquals(TimeFormatter.formatWithoutTime(day(0, 0)), rows.get(0).getTagTimeString());
		assertEquals("Later", rows.get(1).getLabelString());
		assertEquals("Today", rows.get(2).getLabelString());
		assertEquals(TimeFormatter.formatWithoutTime(day(-1, 0)), rows.get(3).getTagTimeString());
		assertEquals("Yesterday", rows.get(4).getLabelString());
	}

	@Test
	public void scrollingPagesInEveryLogOnceThenStopsLoading() throws Exception {
		// Four logs a day, so that day headers outnumber the logs still unloaded.
		for (int i = 0; i < 60; i++) {
			// i / 4 counts days back and i % 4 moves the hour, so logs 0 to 3 are today at 8 to 11
			// and logs 4 to 7 are yesterday, over 15 days in all.
			addLog("Log " + i, -(i / 4), 8 + i % 4);
		}
		startList();
		openLog();
		ListView list = (ListView) activity.findViewById(R.id.timersLogListView);
		// An array, so the anonymous observer can change the count; each onChanged counts as one
		// load.
		final int[] loads = { 0 };
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				loads[0]++;
			}
		});
		scrollToTheEndUntil(list, loads, 2);
		// After two loads some logs are still unloaded, and the loading footer stays in place.
		assertEquals(52, logIds().size());
		assertEquals(1, list.getFooterViewsCount());
		// A tap on the loading footer opens nothing.
		clickRow(list.getCount() - 1);
		assertEquals(null, ShadowDialog.getLatestDialog());
		scrollToTheEndUntil(list, loads, 3);
		assertEquals(60, logIds().size());
		assertEquals(0, list.getFooterViewsCount());

		// Everything is loaded: the last row on screen starts no more loads, after deletes too.
		scrollToTheEndUntil(list, loads, 4);
		// The fourth load never comes, so the last loop simply ran out its two seconds.
		assertEquals(3, loads[0]);
		for (int i = 0; i < 3; i++) {
			clickRow(1);
			ShadowDialog.getLatestDialog().findViewById(R.id.logDeleteButton).performClick();
			log().onScroll(list, 0, list.getCount(), list.getCount());
			Thread.sleep(50);
			idle();
		}
		// Three deletes moved loads from 3 to 6, one change each, while the ids stay 57 and all
		// distinct, so no page was fetched a second time.
		assertEquals(6, loads[0]);
		assertEquals(57, logIds().size());
		assertEquals(57, new HashSet<Integer>(logIds()).size());
	}

	/** Scrolls to the last row now and then, for at most two seconds, until loads reaches count. */
	private void scrollToTheEndUntil(ListView list, int[] loads, int count) throws Exception {
		// 200 rounds of 10 ms make the two-second cap, and a scroll every 20 rounds, about every
		// 200 ms, leaves time for a load to land in between.
		for (int i = 0; i < 200 && loads[0] < count; i++) {
			if (i % 20 == 0) {
				log().onScroll(list, 0, list.getCount(), list.getCount());
			}
			Thread.sleep(10);
			idle();
		}
	}

	@Test
	public void tappingALogDeletesOrSharesIt() {
		addLog("Eggs", 0, 8);
		addLog("Tea", 0, 9);
		startList();
		openLog();

		// Row 0 is today's header, so row 1 is the newest log, Tea at 9.
		clickRow(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.logShareButton).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String text = share.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("Tea, length ") && text.contains("\nRan: "));

		clickRow(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.logDeleteButton).performClick();
		// One of the two logs is left, and it now follows the header.
		assertEquals(1, app().myDataBaseAdapter.getTimerLogCount());
		assertEquals("Eggs", rows().get(1).getLabelString());
	}

	@Test
	public void clearLogDeletesEveryLog() {
		addLog("Eggs", 0, 8);
		startList();
		openLog();
		shadowOf(activity).clickMenuItem(R.id.clear_log);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, app().myDataBaseAdapter.getTimerLogCount());
		assertEquals(0, rows().size());
	}

	@Test
	public void exportWritesTheLogsInRangeToACsvFile() throws Exception {
		addLog("Yesterday", -1, 8);
		startList();
		openLog();
		shadowOf(activity).clickMenuItem(R.id.export);
		press(AlertDialog.BUTTON_POSITIVE);
		// Only yesterday's log exists and the export covers today alone, so nothing is written.
		assertEquals(activity.getString(R.string.output_no_data), ShadowToast.getTextOfLatestToast());

		addLog("Eggs", 0, 8);
		addLog("Tea, hot", 0, 9);
		shadowOf(activity).clickMenuItem(R.id.export);
		press(AlertDialog.BUTTON_POSITIVE);

		assertEquals(activity.getString(R.string.output_success), ShadowToast.getTextOfLatestToast());
		Calendar today = Calendar.getInstance();
		// getCSVInSd gives the file the export wrote for that folder and the range from today to
		// today.
		File csv = log().getCSVInSd(HoneycombTimerPreferences.Log_Export_Path, today, today);
		BufferedReader reader = new BufferedReader(new FileReader(csv));
		assertEquals("Label,Category,Start,End,Planned seconds,Snoozed seconds", reader.readLine());
		String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(day(0, 0));
		// Every label is quoted, which keeps the comma in "Tea, hot" inside one field; rows come
		// newest first.
		assertEquals("\"Tea, hot\",Timer," + date + " 09:00:00," + date + " 09:10:00,600,30", reader.readLine());
		assertEquals("\"Eggs\",Timer," + date + " 08:00:00," + date + " 08:10:00,600,30", reader.readLine());
		assertEquals(null, reader.readLine());
		reader.close();
	}

	private void startList() {
		activity = Robolectric.buildActivity(AlarmList.class).setup().get();
	}

	private void openLog() {
		shadowOf(activity).clickMenuItem(R.id.frag_timerlog);
		idle();
	}

	private TimerLogFragment log() {
		return (TimerLogFragment) activity.getFragmentManager().findFragmentById(R.id.frag_timerlog);
	}

	private List<TimerLogShowInfo> rows() {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.timersLogListView)).getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// theLogList holds the headers and the logs in the order they are shown.
		return ((TimerLogFragment.LogListViewAdapter) adapter).theLogList;
	}

	private List<Integer> logIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (TimerLogShowInfo row : rows()) {
			// A log has an empty tag time, while a header carries its day text there.
			if (row.getTagTimeString().equals("")) {
				ids.add(row.getID());
			}
		}
		return ids;
	}

	/** Taps a row; as on a touch screen, only a row the list's adapter enables takes it. */
	private void clickRow(int position) {
		ListView list = (ListView) activity.findViewById(R.id.timersLogListView);
		// A disabled row, such as the loading footer, gets no click.
		if (list.getAdapter().isEnabled(position)) {
			// A null view is passed, so the position alone picks the row.
			list.performItemClick(null, position, position);
		}
		idle();
	}

	/** The stopwatch's shown time in tenths of a second. */
	private int tenths() {
		// For example 1 min, 2 s and digit 3 give (60 + 2) × 10 + 3 = 623.
		return (shown(R.id.minute) * 60 + shown(R.id.second)) * 10 + shown(R.id.millsecond);
	}

	private int shown(int id) {
		// A TextSwitcher holds two children, and getCurrentView is the one now showing.
		TextView text = (TextView) ((TextSwitcher) activity.findViewById(id)).getCurrentView();
		return Integer.parseInt(text.getText().toString());
	}

	/** A log that started at the given hour of a day counted from today, and ran ten minutes. */
	private static void addLog(String label, int dayOffset, int hour) {
		Date start = day(dayOffset, hour);
		// The 600 and 30 after the end date appear in the CSV as the planned and snoozed seconds.
		app().myDataBaseAdapter.insertTimerLogInfo(new TimersLogInfo(null, 1, EnumManager.Category.TIMER, -1, label,
				EnumManager.AlarmStatus.ACTIVE, start, EnumManager.AlarmStatus.STOP,
				new Date(start.getTime() + 600000), 600, 30, 630));
	}

	private static Date day(int dayOffset, int hour) {
		Calendar calendar = Calendar.getInstance();
		// Setting only the hour on the start of today leaves minutes and seconds at zero, so
		// day(0, 8) is 08:00:00 today, as the export expects.
		calendar.setTime(TimeFormatter.getStartDatetimeOfDay());
		calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		// Milliseconds are cleared, so equal arguments give equal dates.
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
}
