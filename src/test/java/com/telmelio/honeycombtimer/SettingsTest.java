/*
 * Drives each settings page as a user would. open starts HoneycombTimerPreferences showing one
 * fragment, click performs a preference's click and drains the looper, and the Helpers dialog
 * calls fill in and confirm whatever dialog that click opened. Each test then reads the stored
 * value from the shared preferences and the summary shown on the preference. open must run before
 * click or assertSummary, because both read the activity and fragment fields that it sets. Backup
 * and restore go through the folder-browsing dialog by way of pickInFolderDialog and compare the
 * database files byte for byte.
 */
package com.telmelio.honeycombtimer;

import static com.telmelio.honeycombtimer.Helpers.addTimer;
import static com.telmelio.honeycombtimer.Helpers.app;
import static com.telmelio.honeycombtimer.Helpers.chooseItem;
import static com.telmelio.honeycombtimer.Helpers.dialog;
import static com.telmelio.honeycombtimer.Helpers.idle;
import static com.telmelio.honeycombtimer.Helpers.prefs;
import static com.telmelio.honeycombtimer.Helpers.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import com.telmelio.honeycombtimer.activity.AlarmList;
import com.telmelio.honeycombtimer.activity.FragmentAboutPreferences;
import com.telmelio.honeycombtimer.activity.FragmentAlarmPreferences;
import com.telmelio.honeycombtimer.activity.FragmentDataPreferences;
import com.telmelio.honeycombtimer.activity.FragmentGeneralPreferences;
import com.telmelio.honeycombtimer.activity.HoneycombTimerPreferences;
import com.telmelio.honeycombtimer.publicfunction.EnumManager.AlarmStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Both are set by open and refer to the page opened last.
	 */
	private HoneycombTimerPreferences activity;
	private PreferenceFragment fragment;

	@Test
	public void generalCheckboxAndListSettingsAreStoredAndSummarised() {
		open(FragmentGeneralPreferences.class);
		click("IsActive");
		// The test reads with a default of true, so a false can only come from the click on
		// IsActive storing active_status.
		assertFalse(prefs().getBoolean("active_status", true));

		click("itemClicksetting");
		chooseItem(2);
		// The chosen index itself is stored, so item 2 gives 2.
		assertEquals(2, prefs().getInt("item_men_control", 0));
		assertSummary("itemClicksetting", R.string.item_menu_start_stop);

		click("displayMode");
		chooseItem(1);
		assertEquals(1, prefs().getInt("display_mode", 0));
		assertSummary("displayMode", R.string.elapsed_time);

		click("default_sort_by");
		chooseItem(5);
		assertEquals(5, prefs().getInt("Sort by", 0));
		assertSummary("default_sort_by", R.string.sort_by_timer_length_ascent);
	}

	@Test
	public void defaultCustomTimeIsStoredAndZeroIsRefused() {
		open(FragmentGeneralPreferences.class);
		click("setDefaultCustomTime");
		((NumberPicker) dialog().findViewById(R.id.customHourNumberPicker)).setValue(2);
		press(AlertDialog.BUTTON_POSITIVE);
		// Hours are stored as seconds: 2 h gives 2 × 3600 = 7200.
		assertEquals(7200, prefs().getInt("default_custom_time", 0));
		assertEquals("2h 0m 0s", fragment.findPreference("setDefaultCustomTime").getSummary());

		click("setDefaultCustomTime");
		// The reset button brings the pickers back to zero, and the positive button then refuses
		// with a toast, leaving the stored 7200 as it was.
		dialog().findViewById(R.id.buttonResetNum).performClick();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.time_is_null), ShadowToast.getTextOfLatestToast());
		assertEquals(7200, prefs().getInt("default_custom_time", 0));
	}

	@Test
	public void showIconPostsAndCancelsTheNotification() {
		// Written before the page opens, so this test sees the icon setting act while that flag is
		// false.
		prefs().edit().putBoolean("is_hide_icon_after_alarm", false).commit();
		open(FragmentGeneralPreferences.class);
		NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

		click("ShowIconInStatusbar");
		assertFalse(prefs().getBoolean("show_icon", true));
		assertEquals(0, shadowOf(notifications).size());

		click("ShowIconInStatusbar");
		// The second click turns the icon back on, and exactly one notification is posted.
		assertEquals(1, shadowOf(notifications).size());
	}

	@Test
	public void volumeIsStored() {
		open(FragmentAlarmPreferences.class);
		click("SetVolume");
		((SeekBar) dialog().findViewById(R.id.SeekBarVolume)).setProgress(7);
		press(AlertDialog.BUTTON_POSITIVE);
		// Compared with a tolerance, since the value is stored as a float.
		assertEquals(1.0f, prefs().getFloat("volume", 0), 0.001f);
		assertEquals("100%", fragment.findPreference("SetVolume").getSummary());
	}

	@Test
	public void ringtoneLengthAndTheDefaultLength() {
		open(FragmentAlarmPreferences.class);
		click("ringtoneLength");
		((SeekBar) dialog().findViewById(R.id.SeekBarRingtoneLength)).setProgress(30);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(30, prefs().getInt("ringtone_duration", 0));

		click("ringtoneLength");
		((CheckBox) dialog().findViewById(R.id.defaultRingtoneLength)).setChecked(true);
		press(AlertDialog.BUTTON_POSITIVE);
		// Ticking the default box stores -1 in place of the bar's 30, and the summary then names
		// the default length.
		assertEquals(-1, prefs().getInt("ringtone_duration", 0));
		assertSummary("ringtoneLength", R.string.default_ringtone_length);
	}

	@Test
	public void snoozeDurationIsStoredInMinutes() {
		open(FragmentAlarmPreferences.class);
		click("snooze_duration");
		chooseItem(4);
		// The list index is not what gets stored: item 4 stores 10, in minutes.
		assertEquals(10, prefs().getInt("snooze_duration_time", 0));
		assertSummary("snooze_duration", R.string.m10_minute);
	}

	@Test
	public void autoSnoozeTimeIsStoredInSeconds() {
		open(FragmentAlarmPreferences.class);
		click("AutoSnoozeTime");
		((SeekBar) dialog().findViewById(R.id.SeekBarVolume)).setProgress(20);
		press(AlertDialog.BUTTON_POSITIVE);
		// This dialog reuses the SeekBarVolume id for its bar, and the progress is stored
		// unchanged, in seconds.
		assertEquals(20, prefs().getInt("auto_snooze_time", 0));
	}

	@Test
	public void ringtoneSetSilentAndPicked() {
		open(FragmentAlarmPreferences.class);
		click("ring_tone");
		// Item 0 stores the literal Silent where the other items store a URI.
		chooseItem(0);
		assertEquals("Silent", prefs().getString("ringtone_uri", null));
		assertSummary("ring_tone", R.string.silent);

		click("ring_tone");
		chooseItem(1);
		// Item 1 starts the system ringtone picker; that picker does not run here, so its result
		// is handed to the fragment by calling onActivityResult directly.
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, shadowOf(activity).getNextStartedActivity().getAction());
		Uri picked = Uri.parse("content://media/internal/audio/media/7");
		fragment.onActivityResult(0, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
		assertEquals(picked.toString(), prefs().getString("ringtone_uri", null));

		click("ring_tone");
		chooseItem(2);
		// Item 2 asks for any audio file through GET_CONTENT.
		Intent ownAudio = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, ownAudio.getAction());
		assertEquals("audio/*", ownAudio.getType());
	}

	@Test
	public void backupCopiesTheDatabaseAndRestoreBringsItBack() throws Exception {
		// A row is written first, so the database file exists and the restore has a known count to
		// return to.
		addTimer("Eggs", 90, AlarmStatus.STOP);
		File folder = new File(Environment.getExternalStorageDirectory(), "backups");
		// The folder has to exist before the folder dialog can list and open it.
		folder.mkdirs();
		File database = app().getDatabasePath("HoneycombTimer.db");
		open(FragmentDataPreferences.class);

		click("backupData");
		AlertDialog backup = dialog();
		// The browse button opens the folder dialog, and the folder chosen there fills the path
		// field.
		backup.findViewById(R.id.brower).performClick();
		pickInFolderDialog("backups");
		assertEquals(folder.getAbsolutePath(), ((EditText) backup.findViewById(R.id.path)).getText().toString());
		// Clicked through the saved reference, since dialog() now returns the folder dialog and no
		// longer this one.
		backup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		File copy = new File(folder, "HoneycombTimer.db");
		// Byte equality shows that the backup is a plain copy of the live database file.
		assertArrayEquals(Files.readAllBytes(database.toPath()), Files.readAllBytes(copy.toPath()));

		// A second row, so a working restore shows as the count falling back to 1.
		addTimer("Tea", 60, AlarmStatus.STOP);
		click("restoreData");
		AlertDialog restore = dialog();
		restore.findViewById(R.id.brower).performClick();
		pickInFolderDialog("backups", "HoneycombTimer.db");
		restore.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The restore asks for confirmation in a further dialog, which is the latest one at this
		// point.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, app().myDataBaseAdapter.getTimerCount());

		click("restoreData");
		((EditText) dialog().findViewById(R.id.path)).setText(new File(folder, "missing.db").getPath());
		// A typed path to a file that does not exist is refused with a toast.
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.no_file_exist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsTheVersionTheTipsAndTheShareChooser() {
		open(FragmentAboutPreferences.class);
		assertEquals("Version 1.0", fragment.findPreference("version").getSummary());

		click("version");
		assertEquals(activity.getString(R.string.tips), shadowOf(dialog()).getTitle());

		click("recommendToMyFriends");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Only the start of the share text is checked.
		assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
				.startsWith("A countdown timer for Android: Honeycomb Timer"));
	}

	@Test
	public void backReturnsToTheTimerList() {
		open(FragmentAboutPreferences.class);
		// Back is sent through onKeyDown directly; the page starts AlarmList and finishes itself.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(AlarmList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	private void open(Class<? extends PreferenceFragment> page) {
		// EXTRA_SHOW_FRAGMENT makes the activity show that page alone, so the first fragment in
		// the manager is the page asked for.
		Intent intent = new Intent(app(), HoneycombTimerPreferences.class)
				.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, page.getName());
		activity = Robolectric.buildActivity(HoneycombTimerPreferences.class, intent).setup().get();
		fragment = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
	}

	private void click(String key) {
		Preference preference = fragment.findPreference(key);
		// performClick gets the screen, so the preference opens its dialog or runs its listener as
		// on a device, and idle lets any posted work finish.
		preference.performClick(fragment.getPreferenceScreen());
		idle();
	}

	private void assertSummary(String key, int summary) {
		assertEquals(activity.getString(summary), fragment.findPreference(key).getSummary());
	}

	/** Opens each named entry of the folder dialog in turn, then presses its button. */
	private static void pickInFolderDialog(String... names) {
		// Idles first, so the folder dialog that the browse click opened has been shown.
		idle();
		ListView entries = (ListView) dialog().findViewById(R.id.folders);
		for (String name : names) {
			// The rows are laid out again on every pass, because opening an entry changes the
			// folder that is listed.
			shadowOf(entries).populateItems();
			for (int i = 0; i < entries.getAdapter().getCount(); i++) {
				if (((File) entries.getAdapter().getItem(i)).getName().equals(name)) {
					// The child at the adapter index is passed as the clicked view, and the search
					// stops at the first entry whose name matches.
					entries.performItemClick(entries.getChildAt(i), i, i);
					break;
				}
			}
		}
		// The positive button confirms the folder that is open, or the file that is selected.
		press(AlertDialog.BUTTON_POSITIVE);
	}
}
