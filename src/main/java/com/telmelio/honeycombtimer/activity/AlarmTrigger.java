/*
 * Shows a "time is up" alert for a timer that has fired, plays its ringtone and speaks its label,
 * then applies the choice the user makes. onCreate reads preferences and intent extras, then
 * either shows the alert or, if the shared static flag says another alert is already up, snoozes
 * this timer at once and finishes. The alert is built in onCreateDialog, which also starts the
 * ringtone. onPrepareDialog attaches a dismiss listener that acts on the command chosen by a
 * button or key (dismiss, snooze, restart, or none). Each command writes database columns through
 * the application's adapter, updates the AlarmStatusInfo the application keeps, reschedules
 * through TimerManager and refreshes the status-bar notification. A Timer that cuts the ringtone
 * and a thread that auto-snoozes run alongside, and onResume and onPause disable and re-enable the
 * keyguard.
 */
package com.telmelio.honeycombtimer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telmelio.honeycombtimer.HoneycombTimer;
import com.telmelio.honeycombtimer.R;
import com.telmelio.honeycombtimer.TimerManager;
import com.telmelio.honeycombtimer.provider.AlarmInfo;
import com.telmelio.honeycombtimer.provider.AlarmStatusInfo;
import com.telmelio.honeycombtimer.provider.SimpleAdapter;
import com.telmelio.honeycombtimer.provider.TimersLogInfo;
import com.telmelio.honeycombtimer.publicfunction.EnumManager;
import com.telmelio.honeycombtimer.publicfunction.Log;
import com.telmelio.honeycombtimer.publicfunction.PublicFunction;
import com.telmelio.honeycombtimer.publicfunction.TimeFormatter;
import com.telmelio.honeycombtimer.systemmanager.AlarmAlertWakeLock;
import com.telmelio.honeycombtimer.systemmanager.MyMusicManager;
import com.telmelio.honeycombtimer.systemmanager.MyNotificationManager;

import java.io.File;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnInitListener so it can pass itself to TextToSpeech and receive the engine's init
 * callback in onInit.
 */
public class AlarmTrigger extends Activity implements OnInitListener {

	/**
	 * Shared by every instance. The first trigger shows the alert and rings. A trigger that
	 * arrives while this is false is snoozed straight away with no dialog, and closes. Dialog
	 * buttons, and onStop and onDestroy of the trigger that shows the alert, set it back to true.
	 */
	private static boolean isShowDialog = true;

	/**
	 * Created in onResume and re-enabled and cleared in onPause, so the keyguard stays off only
	 * while the alert is in front.
	 */
	private KeyguardManager mKeyguardManager;
	private KeyguardManager.KeyguardLock mKeyguardLock;
	/**
	 * The application object, which holds the database adapter and the AlarmStatusInfo for each
	 * alarm that every branch reads and writes.
	 */
	private HoneycombTimer timers4Me;
	private SharedPreferences saveData;

	private int alarmID;
	/**
	 * Planned length in seconds, as RESTART shows by turning it into milliseconds with totalTime *
	 * 1000L.
	 */
	private int totalTime;
	/**
	 * startTime and planedEndTime are epoch seconds; they are multiplied by 1000 before being
	 * wrapped in Date.
	 */
	private long startTime;
	private long planedEndTime;
	private float volume;
	private String ringtoneUri;
	/**
	 * Dialog id of the snooze-length picker; the alert itself is shown under alarmID, so the two
	 * dialogs are told apart by id.
	 */
	private final static int CHOOSE_SNOOZE_TIME_DIALOG = -1;

	/**
	 * Stops the ringtone once ringtoneDuration has passed; cancelled by both dismiss listeners.
	 */
	private Timer timer;

	private Drawable categoryDrawable;
	private int categoryValue;
	private MyNotificationManager notificationManager;
	private int labelColor;
	private TimerManager timerManager;
	private MyMusicManager myMusic;
	private String timerLabel;
	private String timerLength;
	private String snoozeDurationLabel;

	private EnumManager.AlarmStatus alarmStatus;
	private AlertDialog dialog;
	/**
	 * Read in minutes and converted in place to seconds by multiplying by 60 just before use, e.g.
	 * 5 becomes 300. A stored zero opens the picker from the snooze button and becomes 5 on the
	 * other paths.
	 */
	private int snoozeTime;
	private boolean ringInSilentMode;
	/**
	 * Milliseconds: the stored seconds times 1000, e.g. 15 gives 15000, while a stored -1 gives
	 * -1000.
	 */
	private int ringtoneDuration;
	/**
	 * Passed to playMusic as its loop flag; set only when a cutoff Timer is scheduled, so a
	 * play-once ringtone does not loop.
	 */
	private boolean FLAG_IS_LOPPING = false;
	private String iconUri;
	private boolean is24HoursFormat;
	private TextToSpeech mSpeech;
	private boolean isTextToSpeech;

	/**
	 * Set by a button or key before the alert closes, and switched on by the dismiss listener;
	 * NONE means nothing was chosen.
	 */
	private EnumManager.Command command = EnumManager.Command.NONE;

	/**
	 * Set when a key is pressed or the alert closes, so the auto-snooze thread does nothing once
	 * the user has acted.
	 */
	private Boolean isButtonStopMusicBoolean = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		timers4Me = (HoneycombTimer) getApplicationContext();

		mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// inflateView returns null in this class, so the activity sets no content view and only
		// the dialog is seen, unless a subclass overrides it.
		View view = inflateView(LayoutInflater.from(this));
		if (view != null)
			setContentView(view);

		// Volume keys adjust the ring stream while the alert is up.
		setVolumeControlStream(AudioManager.STREAM_RING);

		timerManager = new TimerManager(this);
		myMusic = new MyMusicManager();

		notificationManager = new MyNotificationManager(this);

		saveData = getSharedPreferences(HoneycombTimer.PREFS_NAME, MODE_PRIVATE);
		snoozeTime = saveData.getInt("snooze_duration_time", 5);
		ringInSilentMode = saveData.getBoolean("ring_in_silent_mode", true);
		// Seconds from preferences turned into milliseconds, e.g. 15 becomes 15000.
		ringtoneDuration = saveData.getInt("ringtone_duration", 15) * 1000;
		is24HoursFormat = saveData.getBoolean("time_format", true);
		isTextToSpeech = saveData.getBoolean("text_to_speech", true);
		Log.e("isTestToSpeech" + isTextToSpeech);

		Bundle bundle = this.getIntent().getExtras();
		// -1 when the intent carries no id.
		alarmID = bundle.getInt("ReminderID", -1);
		categoryValue = bundle.getInt("Category", 0);
		iconUri = bundle.getString("iconUri");
		// Category -1 marks a custom icon file. A missing, absent or undecodable file falls back to
		// the icon of category 0.
		if (categoryValue == -1) {
			Bitmap icon = iconUri != null && new File(iconUri).exists() ? BitmapFactory.decodeFile(iconUri) : null;
			if (icon != null) {
				categoryDrawable = new BitmapDrawable(SimpleAdapter.getRoundedCornerBitmap(icon));
			} else {
				categoryDrawable = EnumManager.Category.getCategoryIcon(this, 0);
			}
		} else
			categoryDrawable = EnumManager.Category.getCategoryIcon(this, categoryValue);

		labelColor = bundle.getInt("labelColor", -1);
		ringtoneUri = bundle.getString("RingtoneUri");
		timerLabel = bundle.getString("Message");
		totalTime = bundle.getInt("ReminderTime");
		startTime = bundle.getLong("StartTime");
		planedEndTime = bundle.getLong("PlanedEndTime");
		// The status the alarm had before it fired; SNOOZE means this ring comes after a snooze,
		// which adds the snoozed-time line to the alert.
		alarmStatus = PublicFunction.getAlarmStatusByValue(bundle.getInt("AlarmStatus", 0));

		Date startDatetimeOfToday = TimeFormatter.getStartDatetimeOfDay();
		Date endDatetimeOfToday = TimeFormatter.getEndDatetimeOfDay();

		timerLength = TimeFormatter.format(is24HoursFormat, startDatetimeOfToday, endDatetimeOfToday, new Date(
				startTime * 1000))
				+ " - "
				+ TimeFormatter.format(is24HoursFormat, startDatetimeOfToday, endDatetimeOfToday, new Date(
						planedEndTime * 1000));
		// The elapsed time since the snooze began is now minus the start time held in the
		// application's status info for this alarm.
		if (alarmStatus == EnumManager.AlarmStatus.SNOOZE) {
			snoozeDurationLabel = getString(R.string.snoozed)
					+ ": "
					+ TimeFormatter
							.getDoubleFormatedTimePeriod(PublicFunction.longMiliSecondToInt(System.currentTimeMillis()
									- timers4Me.getAlarmStatusInfo(alarmID).getStartTime().getTime()));
		}
		try {
			// SharedPreferences.getFloat throws ClassCastException if the key holds a value of
			// another type; the catch rewrites the key as a float 0.5.
			volume = saveData.getFloat("volume", 0.5f);
		} catch (Exception e) {
			saveData.edit().remove("volume").commit();
			saveData.edit().putFloat("volume", 0.5f).commit();
			volume = 0.5f;
		}
		if (isShowDialog) {
			// The flag is claimed before the dialog opens, so a trigger arriving meanwhile takes
			// the immediate-snooze branch below.
			changedIsShowDialog(false);
			// -1000 means the ringtone is played only once
			if (ringtoneDuration != -1000) {
				FLAG_IS_LOPPING = true;
				// A non-daemon Timer; its task runs on the Timer's own thread, not the UI thread.
				timer = new Timer(false);
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						myMusic.stopPlaying();
						releaseLocks();
					}
				}, ringtoneDuration);
			}
			// Speech starts only when the engine reports back through onInit.
			mSpeech = new TextToSpeech(this, this);
			// The first showDialog for an id calls onCreateDialog, and every showDialog then calls
			// onPrepareDialog before the dialog appears.
			this.showDialog(alarmID);
		} else {
			// This local shadows the alarmStatus field; it is the application's stored status info
			// for the alarm.
			AlarmStatusInfo alarmStatus = timers4Me.getAlarmStatusInfo(alarmID);
			long now_long = System.currentTimeMillis();

			if (snoozeTime == 0)
				snoozeTime = 5;
			// Example: a stored 0 becomes 5 above and then 300 seconds, so predictendtime is now
			// in seconds plus 300 and the end Date is now plus 300000 ms.
			snoozeTime = snoozeTime * 60;

			timers4Me.myDataBaseAdapter.updateColumns(alarmID, new String[] { "status",
					"predictendtime" }, new String[] { "0",
					String.valueOf((now_long / 1000 + snoozeTime)) });

			alarmStatus.setRemainTotalSeconds(snoozeTime);
			alarmStatus.setAlarmStatus(EnumManager.AlarmStatus.SNOOZE);

			alarmStatus.setStartTime(new Date(now_long));
			alarmStatus.setEndTime(new Date(snoozeTime * 1000 + now_long));
			timers4Me.putAlarmStatusInfo(alarmStatus);

			timerManager.startAlarm(alarmID, snoozeTime);
			// Nothing is shown, so this trigger closes at once and starts no auto-snooze.
			finish();
			return;
		}
		// Only reached on the branch that shows the alert; the immediate-snooze branch returns
		// above.
		if (saveData.getBoolean("auto_snooze_timer", true)) {
			startAutoSnoozeThread();
		}
	}

	private void startAutoSnoozeThread() {
		Thread thread = new Thread() {
			public void run() {
				// Seconds to wait before snoozing by itself, e.g. 15 gives a 15000 ms sleep.
				int autoSnoozedTime = saveData.getInt("auto_snooze_time", 15);
				try {
					Thread.sleep(autoSnoozedTime * 1000);
					// The flag is read, and the alert closed, on the UI thread that sets the flag
					// and owns the dialog.
					runOnUiThread(new Runnable() {
						public void run() {
							if (!isButtonStopMusicBoolean) {
								AlarmStatusInfo alarmStatus = timers4Me.getAlarmStatusInfo(alarmID);
								long now = System.currentTimeMillis();
								onTimerSnoozed(alarmStatus, now);
							}
						}
					});

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Closes the alert nobody answered. With no command chosen, the dialog's dismiss listener
	 * stores a snooze of snoozeTime minutes (5 when it is zero) once, restarts the alarm for it,
	 * returns to the list and finishes. It runs on the UI thread.
	 */
	public void onTimerSnoozed(AlarmStatusInfo alarmStatus, long now_long) {
		dismissDialog(alarmID);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Log.e("onPrepareDialog");
		// Fetched each time the dialog is prepared and captured by the listener; changes made on
		// it are stored back with putAlarmStatusInfo or updateAlarmStatusInfo.
		final AlarmStatusInfo alarmStatus = timers4Me.getAlarmStatusInfo(alarmID);
		if (id == CHOOSE_SNOOZE_TIME_DIALOG) {
			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (timer != null)
						timer.cancel();
					myMusic.stopPlaying();

					// Here snoozeTime holds the picked minutes (1, 2, 5, 10 or 30, starting at 5),
					// e.g. 10 becomes 600 seconds and predictendtime is now in seconds plus 600.
					snoozeTime = snoozeTime * 60;
					long now_long = System.currentTimeMillis();
					long predictEndTime = now_long / 1000 + snoozeTime;
					timers4Me.myDataBaseAdapter.updateColumns(alarmID, new String[] { "status",
							"predictendtime" }, new String[] { "0",
							String.valueOf((predictEndTime)) });

					alarmStatus.setRemainTotalSeconds(snoozeTime);
					alarmStatus.setAlarmStatus(EnumManager.AlarmStatus.SNOOZE);
					alarmStatus.setStartTime(new Date(now_long));
					alarmStatus.setEndTime(new Date(snoozeTime * 1000 + now_long));
					timers4Me.putAlarmStatusInfo(alarmStatus);

					timerManager.startAlarm(alarmID, snoozeTime);

					// Unlike the snooze and no-command paths of the alert, this one refreshes the
					// icon and finishes without opening AlarmList.
					updateIconStatus(is24HoursFormat);
					finish();
				}
			});
		} else {
			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (timer != null)
						timer.cancel();
					myMusic.stopPlaying();
					long now_long = System.currentTimeMillis();
					isButtonStopMusicBoolean = true;
					switch (command) {
					case SNOOZE:
						// A zero snooze length opens the picker instead; this activity stays open,
						// and the picker's own dismiss listener stores the snooze and finishes.
						if (snoozeTime == 0) {
							showDialog(CHOOSE_SNOOZE_TIME_DIALOG);
						} else {
							// Example: 5 minutes becomes 300 seconds, and the end is now_long plus
							// 300000 ms.
							snoozeTime = snoozeTime * 60;
							timers4Me.myDataBaseAdapter.updateColumns(alarmID, new String[] { "status",
									"predictendtime" }, new String[] { "0",
									String.valueOf((now_long / 1000 + snoozeTime)) });

							alarmStatus.setRemainTotalSeconds(snoozeTime);
							alarmStatus.setAlarmStatus(EnumManager.AlarmStatus.SNOOZE);

							alarmStatus.setStartTime(new Date(System.currentTimeMillis()));
							alarmStatus.setEndTime(new Date(snoozeTime * 1000 + now_long));
							timers4Me.putAlarmStatusInfo(alarmStatus);

							timerManager.startAlarm(alarmID, snoozeTime);
							startActivity(new Intent(AlarmTrigger.this, AlarmList.class));
							finish();
						}
						break;
					case DISMISS:
						// Status "3" with remaintime reset to the full length and lastusedtime set
						// to now in seconds; the status info becomes STOP with the full length
						// remaining.
						timers4Me.myDataBaseAdapter.updateColumns(alarmID, new String[] { "status",
								"remaintime", "lastusedtime" }, new String[] { "3",
								String.valueOf(totalTime), String.valueOf((now_long / 1000)) });

						alarmStatus.setRemainTotalSeconds(totalTime);
						alarmStatus.setAlarmStatus(EnumManager.AlarmStatus.STOP);
						timers4Me.putAlarmStatusInfo(alarmStatus);

						TimersLogInfo timerLogInfo = new TimersLogInfo();
						timerLogInfo.setTimerID(alarmID);
						timerLogInfo.setIconUri(iconUri);
						timerLogInfo.setCategory(EnumManager.Category.getCategoryByValue(categoryValue));
						timerLogInfo.setLabelColor(labelColor);
						timerLogInfo.setTimerLabel(timerLabel);
						timerLogInfo.setStartTimestamp(new Date(startTime * 1000));
						timerLogInfo.setEndTimestamp(new Date(now_long));
						timerLogInfo.setPlannedDuration(totalTime);
						// Snooze duration is how far past the planned end the dismissal came, e.g.
						// planned end at 1000 s and now at 1090 s gives 90; dismiss duration adds
						// the planned length, e.g. 90 + 600 = 690.
						timerLogInfo.setSnoozeDuration((int) (now_long / 1000 - planedEndTime));
						timerLogInfo.setDismissDuration(timerLogInfo.getSnoozeDuration() + totalTime);
						insertTimerLogInfo(timerLogInfo);
						// finish only schedules the close, so the exit check below still runs.
						finish();

						// When the preference is on and no timer is still active, every activity
						// registered in HoneycombTimerPreferences.activityList is finished,
						// skipping null entries, and the list is emptied.
						boolean isLastAlarmExit = saveData.getBoolean("is_last_alarm_exit", true);
						if (isLastAlarmExit) {
							boolean isActivate = timers4Me.myDataBaseAdapter.haveActiveAlarm();
							if (isActivate == false) {
								int size = HoneycombTimerPreferences.activityList.size();
								for (int i = 0; i < size; i++) {
									if (HoneycombTimerPreferences.activityList.get(i) != null) {
										Activity activity = HoneycombTimerPreferences.activityList.get(i);
										activity.finish();
									}
								}
								HoneycombTimerPreferences.activityList.clear();
							}
						}
						break;
					case RESTART:
						alarmStatus.setAlarmStatus(EnumManager.AlarmStatus.ACTIVE);
						alarmStatus.setStartTime(new Date(now_long));
						// The long multiply keeps totals of more than 2147483 seconds from
						// overflowing an int.
						alarmStatus.setEndTime(new Date(totalTime * 1000L + now_long));
						alarmStatus.setRemainTotalSeconds(totalTime);

						timers4Me.updateAlarmStatusInfo(alarmStatus);

						AlarmInfo alarmInfo = new AlarmInfo();
						alarmInfo.setID(alarmID);
						alarmInfo.setAlarmStatus(EnumManager.AlarmStatus.ACTIVE);
						alarmInfo.setLastUsedTime(now_long / 1000);
						// Predicted and planned end are both the restart time in seconds plus the
						// full length.
						alarmInfo.setPredictEndTime(alarmInfo.getLastUsedTime() + totalTime);
						alarmInfo.setPlanedEndTime(alarmInfo.getPredictEndTime());

						timers4Me.myDataBaseAdapter.setAlarmStatus(alarmInfo);

						timerManager.startAlarm(alarmID, totalTime);

						// Logs the run that just ended, with the same snooze and dismiss durations
						// as DISMISS.
						TimersLogInfo timerLogInfo1 = new TimersLogInfo();
						timerLogInfo1.setTimerID(alarmID);
						timerLogInfo1.setIconUri(iconUri);
						timerLogInfo1.setCategory(EnumManager.Category.getCategoryByValue(categoryValue));
						timerLogInfo1.setLabelColor(labelColor);
						timerLogInfo1.setTimerLabel(timerLabel);
						timerLogInfo1.setStartTimestamp(new Date(startTime * 1000));
						timerLogInfo1.setEndTimestamp(new Date(now_long));
						timerLogInfo1.setPlannedDuration(totalTime);
						timerLogInfo1.setSnoozeDuration((int) (now_long / 1000 - planedEndTime));
						timerLogInfo1.setDismissDuration(timerLogInfo1.getSnoozeDuration() + totalTime);
						insertTimerLogInfo(timerLogInfo1);
						finish();
						break;
					// Reached when the alert closes with no button or key chosen, as when the
					// auto-snooze dismisses it or the back key cancels it.
					case NONE:
						// fall back to a 5 minute snooze
						if (snoozeTime == 0)
							snoozeTime = 5;
						// Example: a zero snooze becomes 5 minutes and then 300 seconds.
						snoozeTime = snoozeTime * 60;
						timers4Me.myDataBaseAdapter.updateColumns(alarmID, new String[] { "status",
								"predictendtime" }, new String[] { "0",
								String.valueOf((now_long / 1000 + snoozeTime)) });

						alarmStatus.setRemainTotalSeconds(snoozeTime);
						alarmStatus.setAlarmStatus(EnumManager.AlarmStatus.SNOOZE);
						alarmStatus.setStartTime(new Date(now_long));
						alarmStatus.setEndTime(new Date(snoozeTime * 1000 + now_long));
						timers4Me.putAlarmStatusInfo(alarmStatus);

						timerManager.startAlarm(alarmID, snoozeTime);
						startActivity(new Intent(AlarmTrigger.this, AlarmList.class));
						finish();
						break;
					}
					// Runs after every command, including the zero-snooze case where the picker is
					// still open.
					updateIconStatus(is24HoursFormat);
				}
			});
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (id == CHOOSE_SNOOZE_TIME_DIALOG) {
			builder.setTitle(R.string.choose_snooze_time);

			// Matches the preselected index 2, so pressing OK without a choice snoozes for 5
			// minutes.
			snoozeTime = 5;
			// Indices map to minutes as 0→1, 1→2, 2→5, 3→10, 4→30; any other index sets 0.
			builder.setSingleChoiceItems(R.array.array_choose_snooze_duration, 2,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							int time = 0;
							switch (which) {
							case 0:
								time = 1;
								break;
							case 1:
								time = 2;
								break;
							case 2:
								time = 5;
								break;
							case 3:
								time = 10;
								break;
							case 4:
								time = 30;
								break;
							}
							snoozeTime = time;
						}
					});

			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Dismissing fires the picker's listener set in onPrepareDialog, which stores
					// and starts the snooze.
					dialog.dismiss();
				}
			});
		} else {
			// No ringtone plays when ringing in silent mode is off and the ringer is silent or on
			// vibrate; the rest of the dialog is still built.
			if (!ringInSilentMode && isInSilentMode()) {
			} else {
				if (ringtoneUri != null && ringtoneUri.length() != 0) {
					Uri ringUri = Uri.parse(ringtoneUri);
					String ringPath = getRealPathFromURI(ringUri);
					Log.e(ringPath + "getRealPath");
					// Plays only when the URI resolves to a file that exists.
					if (ringPath != null && new File(ringPath).exists()) {
						myMusic.playMusic(ringtoneUri, 0, volume, FLAG_IS_LOPPING);
					}

					// Releases the wake lock when playback ends; registered even when nothing was
					// played.
					myMusic.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							releaseLocks();
						}
					});
				}
			}

			builder.setIcon(categoryDrawable);
			builder.setTitle(R.string.time_is_up);

			// Inflate View
			LayoutInflater inflater = LayoutInflater.from(this);
			View DialogView = inflater.inflate(R.layout.snooze, null);

			TextView timerNames = (TextView) DialogView.findViewById(R.id.timer);
			TextView startEndTime = (TextView) DialogView.findViewById(R.id.time);
			TextView snooze = (TextView) DialogView.findViewById(R.id.snooze);
			// The snoozed-time line shows only for a ring that follows a snooze, using the label
			// built in onCreate.
			if (alarmStatus == EnumManager.AlarmStatus.SNOOZE)
				snooze.setVisibility(View.VISIBLE);
			else
				snooze.setVisibility(View.GONE);

			// Label on the first line, the planned length formatted as days, hours, minutes and
			// seconds on the second.
			timerNames.setText(timerLabel + "\n" + TimeFormatter.getTotalTimeToDHMS(totalTime, this));
			startEndTime.setText(timerLength);
			snooze.setText(snoozeDurationLabel);

			builder.setView(DialogView);

			// Each button records its command, dismisses the dialog (which runs the listener from
			// onPrepareDialog) and frees the flag for the next trigger.
			builder.setPositiveButton(R.string.dismiss, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					command = EnumManager.Command.DISMISS;
					dialog.dismiss();
					changedIsShowDialog(true);
				}
			});
			builder.setNeutralButton(R.string.snooze, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					command = EnumManager.Command.SNOOZE;
					dialog.dismiss();
					changedIsShowDialog(true);
				}
			});
			builder.setNegativeButton(R.string.restart, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					command = EnumManager.Command.RESTART;
					dialog.dismiss();
					changedIsShowDialog(true);
				}
			});
		}
		// Kept in a field so onDestroy can tell that this trigger showed a dialog.
		dialog = builder.create();
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// Shut down text-to-speech when the activity is destroyed
		if (mSpeech != null) {
			mSpeech.stop();
			mSpeech.shutdown();
		}
		// Only the trigger that showed the alert hands the flag back.
		if (dialog != null)
			changedIsShowDialog(true);
		super.onDestroy();
	}

	/**
	 * Any key reaching the activity selects snooze and stops the auto-snooze before normal key
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		isButtonStopMusicBoolean = true;
		command = EnumManager.Command.SNOOZE;

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback that is still going keeps running, but the wake lock and keyguard are given
		// back when the alert leaves the front.
		releaseLocks();
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
			mKeyguardLock = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mKeyguardLock == null) {
			// Disables the keyguard so the alert is visible over the lock screen; the string is
			// the lock's tag.
			mKeyguardLock = mKeyguardManager.newKeyguardLock("Timers4Me");
			mKeyguardLock.disableKeyguard();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Frees the flag once the alert is no longer visible, so a later trigger shows its own
		// alert instead of snoozing.
		changedIsShowDialog(true);
	}

	/**
	 * Called from the ringtone cutoff Timer, the playback completion listener and onPause.
	 */
	private void releaseLocks() {
		AlarmAlertWakeLock.release();
	}

	public Boolean isInSilentMode() {
		AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

		// Vibrate counts as silent here, both for the ringtone check and for speech.
		if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
				|| mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			return true;
		} else {
			return false;
		}
	}

	private void updateIconStatus(boolean is24HoursFormat) {
		updateIconStatus(this, is24HoursFormat);
	}

	/**
	 * Keeps ongoing notification 0, which opens AlarmList, in step with the timers. With an active
	 * alarm it shows the nearest alarm's title and message (both null if none is returned). With
	 * none it cancels or shows the no-working-timer text, according to is_hide_icon_after_alarm.
	 * With the icon preference off it always cancels.
	 */
	static void updateIconStatus(Context context, boolean is24HoursFormat) {
		SharedPreferences saveData = context.getSharedPreferences(HoneycombTimer.PREFS_NAME, MODE_PRIVATE);
		HoneycombTimer timers4Me = (HoneycombTimer) context.getApplicationContext();
		MyNotificationManager notificationManager = new MyNotificationManager(context);
		boolean isShowIconInStatusBar = saveData.getBoolean("show_icon", true);
		if (isShowIconInStatusBar) {
			boolean isActivateAlarm = timers4Me.myDataBaseAdapter.haveActiveAlarm();
			boolean isNotifyHide = saveData.getBoolean("is_hide_icon_after_alarm", true);
			if (isActivateAlarm) {
				String[] info = timers4Me.getFormatedNearestAlarm(is24HoursFormat);

				String title = null;
				String msg = null;
				if (info != null) {
					title = info[0];
					msg = info[1];
				}
				notificationManager.updateIconStatus(0, new Intent(context, AlarmList.class), Notification.FLAG_ONGOING_EVENT,// flag
						null,// tickerText
						PendingIntent.FLAG_UPDATE_CURRENT,
						R.drawable.clock, Notification.DEFAULT_LIGHTS, title, msg);
			} else {
				if (isNotifyHide) {
					notificationManager.calcel();
				} else {
					String msg = context.getString(R.string.no_working_timer);
					String title = "";

					notificationManager.updateIconStatus(0, new Intent(context, AlarmList.class),
							Notification.FLAG_ONGOING_EVENT, null, PendingIntent.FLAG_UPDATE_CURRENT, R.drawable.clock,
							Notification.DEFAULT_LIGHTS, title, msg);
				}
			}
		} else {
			notificationManager.calcel();
		}
	}

	private void insertTimerLogInfo(TimersLogInfo timerLogInfo) {
		timers4Me.myDataBaseAdapter.insertTimerLogInfo(timerLogInfo);
	}

	/**
	 * Hook for a content view; returning null leaves the activity without one.
	 */
	protected View inflateView(LayoutInflater inflater) {
		return null;
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {

			int result = mSpeech.setLanguage(Locale.getDefault());

			// Speech is skipped if the language data is missing or unsupported, speech is turned
			// off in settings, or the ringer is silent or on vibrate.
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED
					|| isTextToSpeech == false
					|| isInSilentMode() == true) {
				Log.e(isInSilentMode() + "");
				Log.e("language error");
			} else {
				// QUEUE_FLUSH drops anything already queued, so only the label is spoken.
				mSpeech.speak(timerLabel.toString(), TextToSpeech.QUEUE_FLUSH, null);
				Log.e(isInSilentMode() + "");
				Log.e("success");
			}

		}
	}

	/**
	 * Resolves a media content URI to its file path through the DATA column so the file's
	 * existence can be checked. Null when the URI has no such column or no row, as for the
	 * system default ringtone's URI or a deleted file.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Audio.Media.DATA };
		String path = null;
		try {
			Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
				// getColumnIndex gives -1 for a missing column, and moveToFirst is false on an
				// empty cursor; both leave path null.
				if (column_index >= 0 && cursor.moveToFirst())
					path = cursor.getString(column_index);
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Writes the static flag shared by every AlarmTrigger; it is called from onCreate, the alert's
	 * buttons, onStop and onDestroy.
	 */
	public synchronized void changedIsShowDialog(boolean isShow) {
		if (isShow)
			isShowDialog = true;
		else
			isShowDialog = false;
	}

}
