package com.telmelio.honeycombtimer;

import static com.telmelio.honeycombtimer.Helpers.addTimer;
import static com.telmelio.honeycombtimer.Helpers.app;
import static com.telmelio.honeycombtimer.Helpers.chooseItem;
import static com.telmelio.honeycombtimer.Helpers.column;
import static com.telmelio.honeycombtimer.Helpers.dialog;
import static com.telmelio.honeycombtimer.Helpers.idle;
import static com.telmelio.honeycombtimer.Helpers.nowSeconds;
import static com.telmelio.honeycombtimer.Helpers.prefs;
import static com.telmelio.honeycombtimer.Helpers.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.widget.TextView;

import com.telmelio.honeycombtimer.activity.AlarmList;
import com.telmelio.honeycombtimer.activity.AlarmTrigger;
import com.telmelio.honeycombtimer.provider.MyDataBaseAdapter.TimersLogColumns;
import com.telmelio.honeycombtimer.publicfunction.EnumManager.AlarmStatus;
import com.telmelio.honeycombtimer.service.TimerService;
import com.telmelio.honeycombtimer.systemmanager.MyMusicManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmFireTest {
	private final List<ActivityController<AlarmTrigger>> triggers = new ArrayList<ActivityController<AlarmTrigger>>();

	@Before
	public void setUp() {
		prefs().edit().putBoolean("auto_snooze_timer", false).commit();
	}

	@After
	public void tearDown() {
		// A destroyed alert lets the next test's alarm show its own dialog.
		for (ActivityController<AlarmTrigger> trigger : triggers) {
			trigger.pause().stop().destroy();
		}
	}

	@Test
	public void theAlertShowsTheLabelAndTimes() {
		int id = addTimer("Eggs", 90, AlarmStatus.ACTIVE);
		// A ringtone URI that names no media file, as the system default's does.
		app().myDataBaseAdapter.updateColumns(id, new String[] { "ringtoneuri" },
				new String[] { Settings.System.DEFAULT_ALARM_ALERT_URI.toString() });
		fire(id);
		String label = ((TextView) dialog().findViewById(R.id.timer)).getText().toString();
		assertTrue(label.startsWith("Eggs\n1" + app().getString(R.string.m)));
		assertTrue(((TextView) dialog().findViewById(R.id.time)).getText().toString().contains(" - "));
	}

	@Test
	public void dismissStopsTheTimerAndLogsIt() {
		int id = addTimer("Eggs", 90, AlarmStatus.ACTIVE);
		fire(id);
		press(AlertDialog.BUTTON_POSITIVE);

		assertEquals(AlarmStatus.STOP.ordinal(), column(id, "status"));
		assertEquals(90, column(id, "remaintime"));
		Cursor log = app().myDataBaseAdapter.getAllTimerLogInfo(0);
		assertTrue(log.moveToFirst());
		assertEquals("Eggs", log.getString(TimersLogColumns.TIMERLABEL_INDEX));
		assertEquals(90, log.getInt(TimersLogColumns.PLANNEDDURATION_INDEX));
		// Dismissed about 90 s before its planned end.
		assertTrue(Math.abs(log.getInt(TimersLogColumns.SNOOZEDURATION_INDEX) + 90) <= 2);
		log.close();
	}

	@Test
	public void snoozeWaitsTheSetMinutes() {
		prefs().edit().putInt("snooze_duration_time", 2).commit();
		int id = addTimer("Eggs", 90, AlarmStatus.ACTIVE);
		fire(id);
		press(AlertDialog.BUTTON_NEUTRAL);

		assertSnoozedFor(id, 120);
		assertEquals(AlarmList.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void snoozeWithTheSettingAtZeroTakesTheChosenMinutes() {
		prefs().edit().putInt("snooze_duration_time", 0).commit();
		int id = addTimer("Eggs", 90, AlarmStatus.ACTIVE);
		fire(id);
		press(AlertDialog.BUTTON_NEUTRAL);
		chooseItem(3);
		press(AlertDialog.BUTTON_POSITIVE);

		assertSnoozedFor(id, 600);
	}

	@Test
	public void restartRunsTheTimerAgainAndLogsIt() {
		int id = addTimer("Eggs", 90, AlarmStatus.ACTIVE);
		fire(id);
		press(AlertDialog.BUTTON_NEGATIVE);

		assertEquals(AlarmStatus.ACTIVE.ordinal(), column(id, "status"));
		assertTrue(Math.abs(column(id, "predictendtime") - nowSeconds() - 90) <= 1);
		assertTrue(Math.abs(alarmFor(id).triggerAtTime / 1000 - nowSeconds() - 90) <= 1);
		assertEquals(1, app().myDataBaseAdapter.getTimerLogCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anAlertForATimerWhoseIconFileIsDamagedShows() throws Exception {
		int id = addTimer("Eggs", 90, AlarmStatus.ACTIVE);
		File icon = new File(app().getCacheDir(), "icon.png");
		FileOutputStream damaged = new FileOutputStream(icon);
		damaged.write("not a picture".getBytes());
		damaged.close();
		app().myDataBaseAdapter.updateColumns(id, new String[] { "category", "iconuri" },
				new String[] { "-1", icon.getPath() });
		fire(id);
		assertTrue(dialog().isShowing());
	}

	@Test
	public void theAlarmSoundPlaysAgainAfterItWasStopped() {
		String sound = new File(app().getCacheDir(), "alarm.ogg").getPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// As on a device, a released player refuses every call.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			}
		});
		MyMusicManager music = new MyMusicManager();
		music.playMusic(sound, 0, 0.5f, true);
		assertTrue(music.isPlaying());
		music.stopPlaying();
		assertFalse(music.isPlaying());
		music.playMusic(sound, 0, 0.5f, true);
		assertTrue(music.isPlaying());
	}

	@Test
	public void anUnansweredAlertSnoozesItself() throws Exception {
		int id = addTimer("Eggs", 90, AlarmStatus.ACTIVE);
		fireAndLeaveUnanswered(id);
		assertSnoozedFor(id, 300);
		// Snoozed once: one return to the list.
		assertEquals(AlarmList.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void anUnansweredAlertSnoozesFiveMinutesWhenTheSettingAsksEachTime() throws Exception {
		prefs().edit().putInt("snooze_duration_time", 0).commit();
		int id = addTimer("Eggs", 90, AlarmStatus.ACTIVE);
		fireAndLeaveUnanswered(id);
		assertSnoozedFor(id, 300);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void aSecondTriggerWhileAnAlertShowsSnoozesWithoutADialogAndCloses() {
		int first = addTimer("Eggs", 90, AlarmStatus.ACTIVE);
		int second = addTimer("Tea", 60, AlarmStatus.ACTIVE);
		int third = addTimer("Rice", 30, AlarmStatus.ACTIVE);
		fire(first);
		AlertDialog alert = dialog();
		fire(second);

		assertEquals(alert, dialog());
		assertSnoozedFor(second, 300);
		assertTrue(triggers.get(1).get().isFinishing());
		triggers.remove(1).destroy();

		fire(third);
		assertEquals(alert, dialog());
		assertTrue(alert.isShowing());
		assertSnoozedFor(third, 300);
	}

	@Test
	public void theLastDismissClosesTheScreensWhenTheSettingIsOn() {
		AlarmList list = Robolectric.buildActivity(AlarmList.class).setup().get();
		int id = addTimer("Eggs", 90, AlarmStatus.ACTIVE);
		fire(id);
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(list.isFinishing());
	}

	@Test
	public void afterBootTheServiceRearmsRunningTimers() {
		int running = addTimer("Eggs", 90, AlarmStatus.ACTIVE);
		int overdue = addTimer("Tea", 60, AlarmStatus.ACTIVE);
		app().myDataBaseAdapter.updateColumns(overdue, new String[] { "predictendtime" },
				new String[] { String.valueOf(nowSeconds() - 5) });
		cancelAllAlarms();

		prefs().edit().putBoolean("auto_start_status", false).commit();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		assertNull(shadowOf(app()).getNextStartedService());

		prefs().edit().putBoolean("auto_start_status", true).commit();
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals(TimerService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(TimerService.class, start).create().startCommand(0, 1);

		assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
		assertTrue(Math.abs(alarmFor(running).triggerAtTime / 1000 - nowSeconds() - 90) <= 1);
		assertEquals(AlarmStatus.ACTIVE, app().getAlarmStatusInfo(running).getAlarmStatus());
		assertEquals(AlarmStatus.STOP.ordinal(), column(overdue, "status"));
		assertEquals(60, column(overdue, "remaintime"));
		assertEquals(AlarmStatus.STOP, app().getAlarmStatusInfo(overdue).getAlarmStatus());
		assertEquals(60, app().getAlarmStatusInfo(overdue).getRemainTotalSeconds());
	}

	/** Sends the alarm that AlarmManager holds for this timer, and starts the alert it asks for. */
	private void fire(int id) {
		try {
			alarmFor(id).operation.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		idle();
		Intent alert = shadowOf(app()).getNextStartedActivity();
		assertEquals(AlarmTrigger.class.getName(), alert.getComponent().getClassName());
		triggers.add(Robolectric.buildActivity(AlarmTrigger.class, alert).setup());
		idle();
	}

	/** Fires the alarm with auto-snooze on at once, and waits until the alert has closed itself. */
	private void fireAndLeaveUnanswered(int id) throws Exception {
		prefs().edit().putBoolean("auto_snooze_timer", true).putInt("auto_snooze_time", 0).commit();
		fire(id);
		for (int i = 0; i < 200 && !triggers.get(0).get().isFinishing(); i++) {
			Thread.sleep(10);
			idle();
		}
		idle();
		assertTrue(triggers.get(0).get().isFinishing());
	}

	private static void assertSnoozedFor(int id, int seconds) {
		assertEquals(AlarmStatus.SNOOZE.ordinal(), column(id, "status"));
		assertTrue(Math.abs(column(id, "predictendtime") - nowSeconds() - seconds) <= 1);
		assertTrue(Math.abs(alarmFor(id).triggerAtTime / 1000 - nowSeconds() - seconds) <= 1);
	}

	private static AlarmManager alarms() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	private static ShadowAlarmManager.ScheduledAlarm alarmFor(int id) {
		for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms()).getScheduledAlarms()) {
			if (shadowOf(scheduled.operation).getRequestCode() == id) {
				return scheduled;
			}
		}
		throw new AssertionError("no alarm for timer " + id);
	}

	private static void cancelAllAlarms() {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms()).getScheduledAlarms()) {
			alarms().cancel(alarm.operation);
		}
	}
}
