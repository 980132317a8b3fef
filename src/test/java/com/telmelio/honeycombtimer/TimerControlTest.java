/*
 * Drives the timer list screen under Robolectric the way a user would, through menu items, taps on
 * list rows and dialog buttons, and then checks the results in four places: database columns via
 * Helpers.column, the app's in-memory status info, alarms scheduled in the shadow AlarmManager,
 * and posted notifications. Every test gets a freshly created and resumed AlarmList from setUp.
 * The private helpers build on one another: command taps a row and then picks from the timer's
 * menu, tap finds its row through row, and row first advances the clock one second so the list has
 * refreshed. alarmPending identifies a timer's alarm by matching its request code to the timer id.
 */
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

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.telmelio.honeycombtimer.activity.AlarmList;
import com.telmelio.honeycombtimer.activity.CropImage;
import com.telmelio.honeycombtimer.activity.PictureManager;
import com.telmelio.honeycombtimer.provider.AlarmInfo;
import com.telmelio.honeycombtimer.provider.AlarmStatusInfo;
import com.telmelio.honeycombtimer.publicfunction.EnumManager.AlarmStatus;
import com.telmelio.honeycombtimer.publicfunction.EnumManager.Category;
import com.telmelio.honeycombtimer.publicfunction.EnumManager.TimerCategory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TimerControlTest {
	/**
	 * Kept so a test can drive lifecycle steps later, as the exit test does with pause and resume.
	 */
	private ActivityController<AlarmList> controller;
	private AlarmList activity;

	@Before
	public void setUp() {
		// setup() runs create, start and resume, so the options menu and the timer list exist
		// before any test clicks them.
		controller = Robolectric.buildActivity(AlarmList.class).setup();
		activity = controller.get();
	}

	@Test
	public void quickAddMakesARunningTimerOfThePickedLength() {
		shadowOf(activity).clickMenuItem(R.id.quickly_add);
		// The third quick-add choice gives a 300-second timer, as the assertions below expect.
		chooseItem(2);

		// The newest timer is taken to be the one with the highest id.
		int id = app().myDataBaseAdapter.getMaxID();
		assertEquals(300, column(id, "totaltime"));
		assertEquals(AlarmStatus.ACTIVE.ordinal(), column(id, "status"));
		assertEquals("Timer", app().getAlarmStatusInfo(id).getMsg());
		assertTrue(alarmPending(id));
		assertEquals(1, shadowOf(notifications()).size());
		String text = shadowOf(notifications()).getAllNotifications().get(0).extras
				.getCharSequence(Notification.EXTRA_TEXT).toString();
		// Each side of "to" must be a single run of characters with no whitespace.
		assertTrue(text, text.matches("From \\S+ to \\S+"));
	}

	@Test
	public void customAddTakesTheSetTimeAndRefusesZero() {
		// With 90 seconds as the default, the pickers show 1 minute and 30 seconds (90 / 60 = 1,
		// remainder 30). Turning active_status off makes a new timer start out stopped with no
		// alarm.
		prefs().edit().putInt("default_custom_time", 90).putBoolean("active_status", false).commit();
		shadowOf(activity).clickMenuItem(R.id.add_new_timer);
		assertEquals(1, picker(R.id.customMinuteNumberPicker).getValue());
		assertEquals(30, picker(R.id.customSecondNumberPicker).getValue());
		press(AlertDialog.BUTTON_POSITIVE);

		int id = app().myDataBaseAdapter.getMaxID();
		assertEquals(90, column(id, "totaltime"));
		assertEquals(AlarmStatus.STOP.ordinal(), column(id, "status"));
		assertFalse(alarmPending(id));

		shadowOf(activity).clickMenuItem(R.id.add_new_timer);
		// The reset button zeroes the pickers, so confirming is refused with a toast, and the
		// count stays at the one timer added above.
		dialog().findViewById(R.id.buttonResetNum).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.time_is_null), ShadowToast.getTextOfLatestToast());
		assertEquals(1, app().myDataBaseAdapter.getTimerCount());
	}

	@Test
	public void commandsStartPauseAndStopATimer() {
		int id = addTimer("Tea", 300, AlarmStatus.STOP);
		// Item 0 toggles, going STOP to ACTIVE here and then ACTIVE to PAUSE on the second call.
		command(id, 0);
		assertEquals(AlarmStatus.ACTIVE.ordinal(), column(id, "status"));
		assertTrue(alarmPending(id));

		command(id, 0);
		assertEquals(AlarmStatus.PAUSE.ordinal(), column(id, "status"));
		assertFalse(alarmPending(id));

		// Item 1 stops the timer and sets its remaining time back to the full 300 seconds.
		command(id, 1);
		assertEquals(AlarmStatus.STOP.ordinal(), column(id, "status"));
		assertEquals(300, column(id, "remaintime"));
	}

	@Test
	public void tapActsAsTheItemControlSettingSays() {
		int id = addTimer("Tea", 300, AlarmStatus.STOP);
		// Setting 2 makes a tap toggle between start and stop. Setting 1 makes it toggle between
		// start and pause, so two taps from STOP end in PAUSE. Setting 3 leaves the status
		// unchanged.
		prefs().edit().putInt("item_men_control", 2).commit();
		tap(id);
		assertEquals(AlarmStatus.ACTIVE.ordinal(), column(id, "status"));
		tap(id);
		assertEquals(AlarmStatus.STOP.ordinal(), column(id, "status"));

		prefs().edit().putInt("item_men_control", 1).commit();
		tap(id);
		tap(id);
		assertEquals(AlarmStatus.PAUSE.ordinal(), column(id, "status"));

		prefs().edit().putInt("item_men_control", 3).commit();
		tap(id);
		assertEquals(AlarmStatus.PAUSE.ordinal(), column(id, "status"));
	}

	@Test
	public void editTimeStoresTheNewLengthStopped() {
		int id = addTimer("Tea", 300, AlarmStatus.ACTIVE);
		command(id, 2);
		// 300 seconds shows as 5 in the minute picker. Confirming without a change is refused with
		// the time_not_changed toast.
		assertEquals(5, picker(R.id.customMinuteNumberPicker).getValue());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.time_not_changed), ShadowToast.getTextOfLatestToast());

		command(id, 2);
		// 7 minutes is stored as 420 seconds in both totaltime and remaintime, and the edit also
		// stops the timer and cancels its alarm.
		picker(R.id.customMinuteNumberPicker).setValue(7);
		press(AlertDialog.BUTTON_POSITIVE);

		assertEquals(420, column(id, "totaltime"));
		assertEquals(420, column(id, "remaintime"));
		assertEquals(AlarmStatus.STOP.ordinal(), column(id, "status"));
		assertFalse(alarmPending(id));
	}

	@Test
	public void labelAndItsColourAreStoredAndAnEmptyLabelIsRefused() {
		int id = addTimer("Tea", 300, AlarmStatus.STOP);
		command(id, 3);
		((EditText) dialog().findViewById(R.id.EditTextMessage)).setText("Eggs");
		// One click on the colour control is expected to select red.
		dialog().findViewById(R.id.labelColor).performClick();
		press(AlertDialog.BUTTON_POSITIVE);

		assertEquals("Eggs", app().getAlarmStatusInfo(id).getMsg());
		assertEquals("Eggs", new TimerManager(app()).getAlarmInfo(id).getMessage());
		assertEquals(Color.RED, column(id, "labelcolor"));

		command(id, 3);
		((EditText) dialog().findViewById(R.id.EditTextMessage)).setText(" ");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.timer_label_empty_prompt), ShadowToast.getTextOfLatestToast());
		assertEquals("Eggs", new TimerManager(app()).getAlarmInfo(id).getMessage());
	}

	@Test
	public void anEditKeepsTheTimersKindAndStoresItsDescription() {
		long now = nowSeconds();
		TimerManager timerManager = new TimerManager(app());
		// The method name is spelled as the class declares it. The timer is created as a
		// TARGETTIMER with a description, so the label edit below can be checked for keeping both.
		timerManager.qucikAddAlarm(new AlarmInfo(0, 0, TimerCategory.TARGETTIMER, Category.TIMER, null, null, -1,
				"Tea", "Steep 3 minutes", null, AlarmStatus.STOP, 300, 300, now, now + 300, now + 300));
		int id = app().myDataBaseAdapter.getMaxID();
		command(id, 3);
		((EditText) dialog().findViewById(R.id.EditTextMessage)).setText("Green tea");
		press(AlertDialog.BUTTON_POSITIVE);

		AlarmInfo stored = timerManager.getAlarmInfo(id);
		assertEquals(TimerCategory.TARGETTIMER, stored.getTimerCategory());
		assertEquals(TimerCategory.TARGETTIMER.getValue(), column(id, "timercategory"));
		assertEquals("Steep 3 minutes", stored.getTimerDescription());

		// Writing straight through the database adapter shows that a changed description reaches
		// what getAlarmInfo returns.
		app().myDataBaseAdapter.updateData(new AlarmInfo(id, 0, TimerCategory.TARGETTIMER, Category.TIMER, null, null,
				-1, "Green tea", "Steep 4 minutes", null, AlarmStatus.STOP, 300, 300, now, now + 300, now + 300));
		assertEquals("Steep 4 minutes", timerManager.getAlarmInfo(id).getTimerDescription());
	}

	@Test
	public void iconByCategory() {
		int id = addTimer("Tea", 300, AlarmStatus.STOP);
		command(id, 4);
		// Fifth icon choice is stored as category 3.
		chooseItem(4);
		assertEquals(3, column(id, "category"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void iconByPictureGoesThroughPictureManagerAndCropImage() throws Exception {
		int id = addTimer("Tea", 300, AlarmStatus.STOP);
		command(id, 4);
		// The first icon choice opens PictureManager with the timer id as an extra.
		chooseItem(0);
		Intent toPictures = shadowOf(activity).getNextStartedActivity();
		assertEquals(id, toPictures.getIntExtra("timerId", -1));

		PictureManager pictures = Robolectric.buildActivity(PictureManager.class, toPictures).setup().get();
		// In PictureManager the first choice starts the picker whose result carries the photo's
		// file Uri.
		chooseItem(0);
		File photo = new File(activity.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(pictures).receiveResult(shadowOf(pictures).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));

		Intent toCrop = shadowOf(pictures).getNextStartedActivity();
		CropImage crop = Robolectric.buildActivity(CropImage.class, toCrop).setup().get();
		crop.findViewById(R.id.save).performClick();
		// The results are passed back by hand along the chain: from the crop to PictureManager,
		// then from PictureManager to the list.
		shadowOf(pictures).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		shadowOf(activity).receiveResult(toPictures, shadowOf(pictures).getResultCode(),
				shadowOf(pictures).getResultIntent());

		// Category -1 marks a timer whose icon comes from a file. That file is saved at 25 by 25
		// pixels whatever the picture's size.
		assertEquals(-1, column(id, "category"));
		String iconPath = new TimerManager(app()).getAlarmInfo(id).getIconUri();
		Bitmap icon = BitmapFactory.decodeFile(iconPath);
		assertEquals(25, icon.getWidth());
		assertEquals(25, icon.getHeight());

		// An icon file that no longer decodes shows the timer's category icon in the list.
		FileOutputStream damaged = new FileOutputStream(iconPath);
		damaged.write("not a picture".getBytes());
		damaged.close();
		// Reading the row goes through row, so the list refreshes on its one-second tick after the
		// file has been overwritten.
		ImageView shown = (ImageView) row(id).findViewById(R.id.timer_icon_active);
		assertEquals(0, shown.getPaddingLeft());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void largeSquarePicturesFromTheGalleryOrTheCameraStaySquare() throws Exception {
		int id = addTimer("Tea", 300, AlarmStatus.STOP);
		Intent toPictures = new Intent(activity, PictureManager.class).putExtra("timerId", id);
		PictureManager pictures = Robolectric.buildActivity(PictureManager.class, toPictures).setup().get();
		chooseItem(0);
		File photo = new File(activity.getCacheDir(), "square.png");
		writeSquarePicture(photo.getPath());
		shadowOf(pictures).receiveResult(shadowOf(pictures).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		// A 600 by 600 picture reaches the crop as a 300 by 300 bitmap in the "data" extra.
		Bitmap toCrop = shadowOf(pictures).getNextStartedActivity().getParcelableExtra("data");
		assertEquals(300, toCrop.getWidth());
		assertEquals(300, toCrop.getHeight());

		// The camera is in front when the process is restarted; its photo still reaches the crop.
		ActivityController<PictureManager> beforeCamera = Robolectric.buildActivity(PictureManager.class, toPictures)
				.setup();
		chooseItem(1);
		Intent toCamera = shadowOf(beforeCamera.get()).getNextStartedActivity();
		String cameraPath = ((Uri) toCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		Bundle saved = new Bundle();
		beforeCamera.saveInstanceState(saved);
		// Clearing the static path imitates the process being killed, so only the saved Bundle can
		// carry the camera's output path into the new instance.
		Field staticPath = PictureManager.class.getDeclaredField("cameraImagePath");
		staticPath.setAccessible(true);
		staticPath.set(null, null);
		PictureManager restarted = Robolectric.buildActivity(PictureManager.class, toPictures).setup(saved).get();
		writeSquarePicture(cameraPath);
		// The camera returns no Intent, because it writes its photo to the EXTRA_OUTPUT path.
		shadowOf(restarted).receiveResult(toCamera, Activity.RESULT_OK, null);
		Intent fromCamera = shadowOf(restarted).getNextStartedActivity();
		assertEquals(cameraPath, fromCamera.getStringExtra("imgPath"));
		toCrop = fromCamera.getParcelableExtra("data");
		assertEquals(300, toCrop.getWidth());
		assertEquals(300, toCrop.getHeight());
	}

	@Test
	public void deleteRemovesTheTimerAndItsAlarm() {
		int id = addTimer("Tea", 300, AlarmStatus.ACTIVE);
		// Item 5 deletes the timer, removing its database row, its in-memory status and its alarm
		// together.
		command(id, 5);
		assertEquals(0, app().myDataBaseAdapter.getTimerCount());
		assertNull(app().getAlarmStatusInfo(id));
		assertFalse(alarmPending(id));
	}

	@Test
	public void deleteAllAfterConfirmation() {
		addTimer("Tea", 300, AlarmStatus.ACTIVE);
		addTimer("Eggs", 60, AlarmStatus.STOP);
		shadowOf(activity).clickMenuItem(R.id.delete_all);
		// Confirming the dialog clears every timer, including the running one.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, app().myDataBaseAdapter.getTimerCount());
		assertEquals(0, app().getAllAlarmStatusInfo().length);
	}

	@Test
	public void exitPausesRunningTimersAndClosesTheScreen() {
		int id = addTimer("Tea", 300, AlarmStatus.ACTIVE);
		// Snoozed for five minutes, as the alert stores it.
		int snoozed = addTimer("Eggs", 60, AlarmStatus.ACTIVE);
		// The snoozed timer lives in the in-memory status info only. Its status column is
		// overwritten, and its SNOOZE state with 300 seconds left from now is set on the in-memory
		// object.
		app().myDataBaseAdapter.updateColumns(snoozed, new String[] { "status" }, new String[] { "0" });
		AlarmStatusInfo snooze = app().getAlarmStatusInfo(snoozed);
		snooze.setAlarmStatus(AlarmStatus.SNOOZE);
		snooze.setRemainTotalSeconds(300);
		snooze.setStartTime(new Date());
		// Pausing and resuming makes the screen post its notification, so there is exactly one to
		// be cleared on exit.
		controller.pause().resume();
		assertEquals(1, shadowOf(notifications()).size());

		shadowOf(activity).clickMenuItem(R.id.exit);
		press(AlertDialog.BUTTON_POSITIVE);

		assertEquals(AlarmStatus.PAUSE.ordinal(), column(id, "status"));
		assertFalse(alarmPending(id));
		assertEquals(AlarmStatus.PAUSE.ordinal(), column(snoozed, "status"));
		// A second of slack allows for the time that passes between setStartTime and the exit.
		assertTrue(Math.abs(column(snoozed, "remaintime") - 300) <= 1);
		assertEquals(0, app().getAllAlarmStatusInfo().length);
		assertEquals(0, shadowOf(notifications()).size());
		assertTrue(activity.isFinishing());
	}

	private void tap(int id) {
		View row = row(id);
		ListView list = (ListView) activity.findViewById(R.id.timersListView);
		int position = list.getPositionForView(row);
		// Passes the timer id as the row id, the way a real click reports it. idle then runs the
		// work the click posted.
		list.performItemClick(row, position, id);
		idle();
	}

	/** The list's row for this timer, once the list has picked it up at its next tick. */
	private View row(int id) {
		// One second of clock time lets the list's tick reload the timers, and populateItems lays
		// out the child views so getChildAt can return them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView list = (ListView) activity.findViewById(R.id.timersListView);
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemIdAtPosition(i) == id) {
				return list.getChildAt(i);
			}
		}
		// Fails the test outright rather than returning null when no position has this timer's id.
		throw new AssertionError("no row for timer " + id);
	}

	private static void writeSquarePicture(String path) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		// PNG is lossless, so the quality argument of 100 has no effect.
		Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * From the tests, the menu indices are: 0 start or pause, 1 stop, 2 edit time, 3 label, 4 icon
	 * and 5 delete.
	 */
	private void command(int id, int which) {
		tap(id);
		chooseItem(which);
	}

	private static NumberPicker picker(int id) {
		// Looks the view up in the dialog currently shown, not in the activity.
		return (NumberPicker) dialog().findViewById(id);
	}

	private static boolean alarmPending(int id) {
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			// A timer's alarm is recognised by a PendingIntent request code equal to the timer id,
			// so the loop only finds alarms scheduled that way.
			if (shadowOf(alarm.operation).getRequestCode() == id) {
				return true;
			}
		}
		return false;
	}

	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
