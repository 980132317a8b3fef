/*
 * Shows the general settings screen built from an XML preference resource, copies stored
 * SharedPreferences values into its checkboxes and summaries, and writes changes back when an item
 * is clicked. onCreate must look up the preference objects and open the store before
 * loadCurrentPreferences reads from them. onPreferenceTreeClick either commits a checkbox's new
 * state directly or opens a single-choice or number-picker dialog whose callback commits the
 * choice and refreshes the summary. Changes to the status-bar icon go through showIconInStatusBar,
 * which posts or cancels the app's ongoing notification.
 */
package com.telmelio.honeycombtimer.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.telmelio.honeycombtimer.HoneycombTimer;
import com.telmelio.honeycombtimer.R;
import com.telmelio.honeycombtimer.publicfunction.TimeFormatter;
import com.telmelio.honeycombtimer.systemmanager.AlarmAlertWakeLock;
import com.telmelio.honeycombtimer.systemmanager.MyNotificationManager;

public class FragmentGeneralPreferences extends PreferenceFragment {

	/**
	 * The XML keys (for example "IsActive") differ from the keys the values are stored under (for
	 * example ACTIVE_STATUS), so state is copied by hand in both directions rather than persisted
	 * by the framework.
	 */
	private CheckBoxPreference autoStart,active, isHideIconAfterLastAlarm, workTimerOnTop, timeFormat, keepScreenOn, showIcon, isLastAlarmExit;
	private boolean blnWorkTimerOnTop,blnActive;
	private SharedPreferences saveData;
	private SharedPreferences.Editor editor;
	private HoneycombTimer timers4Me;
	private Preference sortByTimer,itemClickSetting,displayMode,setDefaultCustomTime;
	/**
	 * Cached indices used as the preselected row when the matching choice dialog opens; the dialog
	 * callbacks update them so a reopened dialog shows the latest pick.
	 */
	private int sortTag,itemMenuControlSelectdIndex,itemTimerModeSelectedIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.general_preferences);
		// The cast only works if the manifest's application class is HoneycombTimer; the instance
		// is used for its database adapter and nearest-alarm text.
		timers4Me = (HoneycombTimer) getActivity().getApplicationContext();

		// Must run before loadCurrentPreferences, which dereferences every field assigned here; a
		// key missing from the XML would leave a null field and crash there.
		findPreference();

		// This single editor is shared by every click handler below.
		saveData = getActivity().getSharedPreferences(HoneycombTimer.PREFS_NAME, Context.MODE_PRIVATE);
		editor = saveData.edit();

		loadCurrentPreferences();

	}
	
	private void findPreference()
	{
		// Calls the framework's findPreference(String); the no-argument private method of the same
		// name is only an overload.
		active = (CheckBoxPreference) findPreference("IsActive");
		autoStart = (CheckBoxPreference) findPreference("auto_start");
		timeFormat = (CheckBoxPreference) findPreference(HoneycombTimerPreferences.TIME_FORMAT);
		
		// These entries are PreferenceScreens stored in plain Preference fields; clicking them
		// opens a dialog here instead of a nested screen.
		itemClickSetting = (PreferenceScreen) findPreference("itemClicksetting");
		displayMode=(PreferenceScreen) findPreference("displayMode");
		showIcon = (CheckBoxPreference) findPreference("ShowIconInStatusbar");
		keepScreenOn = (CheckBoxPreference) findPreference(HoneycombTimerPreferences.KEEP_SCREEN_ON);
		sortByTimer = (PreferenceScreen)findPreference("default_sort_by");
		workTimerOnTop=(CheckBoxPreference)findPreference("work_timer_on_top");
		
		
		isLastAlarmExit= (CheckBoxPreference) findPreference("IsLastAlarmExit");
		isHideIconAfterLastAlarm = (CheckBoxPreference) findPreference("HideIconInStatusbarAfterAllAlarm");
		setDefaultCustomTime= (PreferenceScreen)findPreference("setDefaultCustomTime");
	}
	
	
	private void loadCurrentPreferences()
	{
		// Most boolean settings default to true when never saved, so a fresh install shows them
		// checked; keep-screen-on defaults to false.
		autoStart.setChecked(saveData.getBoolean(HoneycombTimerPreferences.AUTO_START_STATUS,true));
		blnWorkTimerOnTop=saveData.getBoolean(HoneycombTimerPreferences.WORKING_TIMER_ON_TOP,true);
		workTimerOnTop.setChecked(blnWorkTimerOnTop);
		showIcon.setChecked(saveData.getBoolean(HoneycombTimerPreferences.SHOW_ICON,true));
		keepScreenOn.setChecked(saveData.getBoolean(HoneycombTimerPreferences.KEEP_SCREEN_ON,false));

		// The sort setting uses the literal key "Sort by" rather than a constant; the sort dialog
		// callback must write the same literal.
		sortTag = saveData.getInt("Sort by",0);
		
		sortByTimer.setSummary(sortByTimer(sortTag));

		timeFormat.setChecked(saveData.getBoolean(HoneycombTimerPreferences.TIME_FORMAT,true));
		blnActive=saveData.getBoolean(HoneycombTimerPreferences.ACTIVE_STATUS,true);
		active.setChecked(blnActive);
		
		itemMenuControlSelectdIndex = saveData.getInt(HoneycombTimerPreferences.ITEM_MENU_CONTROL,0);
		// An index outside 0 to 3 matches no case and leaves whatever summary the XML resource
		// set.
		switch(itemMenuControlSelectdIndex)
		{
			case 0:
				itemClickSetting.setSummary(R.string.item_menu_timer_control);
				break;
			case 1:
				itemClickSetting.setSummary(R.string.item_menu_start_pause);
				break;
			case 2:
				itemClickSetting.setSummary(R.string.item_menu_start_stop);
				break;
			case 3:
				itemClickSetting.setSummary(R.string.item_menu_no_operation);
				break;
		}
		
		itemTimerModeSelectedIndex = saveData.getInt(HoneycombTimerPreferences.DISPLAY_MODE, 0);
		switch(itemTimerModeSelectedIndex)
		{
			case 0:
				displayMode.setSummary(R.string.remaining_time);
				break;
			case 1:
				displayMode.setSummary(R.string.elapsed_time);
				break;
		}

		isLastAlarmExit.setChecked(saveData.getBoolean(HoneycombTimerPreferences.IS_LAST_ALARM_EXIT, true));
		isHideIconAfterLastAlarm.setChecked(saveData.getBoolean(
				HoneycombTimerPreferences.IS_HIDE_STATUS_ICON_AFTER_ALL_ALARM, true));
		// The hide-after-last-alarm option only applies while the icon is shown, so it starts
		// disabled when the icon is off; the showIcon click handler toggles it back.
		if (!showIcon.isChecked()) {
			isHideIconAfterLastAlarm.setEnabled(false);
		}
		
		// Stored as total seconds, default 3600 (one hour). For 90061: days 1, hours 90061/3600 -
		// 24 = 1, minutes 1501 % 60 = 1, seconds 1, giving 1 day 1 hour 1 minute 1 second.
		int totalTime = saveData.getInt(HoneycombTimerPreferences.DEFAULT_CUSTOM_TIME, 3600);
		int mDay = totalTime / 86400;
		setDefaultCustomTime.setSummary(TimeFormatter.getTotalTimeText(mDay,
		totalTime/3600 - mDay*24,
		(totalTime/60)%60,
		totalTime%60, getActivity()));
	}
	
	/**
	 * The framework toggles a CheckBoxPreference before this is called, so isChecked() already
	 * returns the new state that is committed.
	 */
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,Preference preference) {
		if (preference == autoStart) {
			editor.putBoolean(HoneycombTimerPreferences.AUTO_START_STATUS, autoStart.isChecked());
			editor.commit();
		}
		else if(preference==workTimerOnTop)
		{
			editor.putBoolean(HoneycombTimerPreferences.WORKING_TIMER_ON_TOP, workTimerOnTop.isChecked());
			editor.commit();
		}
		else if (preference == sortByTimer) {
			// Re-read from the store so the dialog preselects the saved sort order.
			sortTag = saveData.getInt("Sort by", 0);
			AlertDialog.Builder selectSortMeDialog = new AlertDialog.Builder(
					getActivity());
			selectSortMeDialog
					.setIcon(android.R.drawable.ic_menu_sort_by_size);
			selectSortMeDialog.setSingleChoiceItems(R.array.array_select_sort_by,
					sortTag, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sortTag = which;
							// A local editor that shadows the shared field; both write to the same
							// SharedPreferences file.
							SharedPreferences.Editor editor = saveData.edit();
							editor.putInt("Sort by", sortTag);
							editor.commit();
							sortByTimer.setSummary(sortByTimer(sortTag));
							// The dialog has no OK button, so one tap both saves and closes it.
							dialog.cancel();
						}
					});
			selectSortMeDialog.show();
		}
		else if (preference == keepScreenOn) {
			editor.putBoolean(HoneycombTimerPreferences.KEEP_SCREEN_ON, keepScreenOn.isChecked());
			editor.commit();
			// The wake lock is taken or released at once, so the setting takes effect without
			// leaving the screen.
			if (keepScreenOn.isChecked()) {
				AlarmAlertWakeLock.acquireScreenWakeLock(getActivity());
			} else {
				AlarmAlertWakeLock.release();
			}
		}
		else if (preference == itemClickSetting) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle(R.string.item_menu_title);
			builder.setIcon(android.R.drawable.ic_menu_more);
			builder.setSingleChoiceItems(R.array.item_menus, itemMenuControlSelectdIndex,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {

							// The summary is updated before the commit; an unmatched index keeps
							// the old summary but is still stored.
							switch(item)
							{
								case 0:
									itemClickSetting.setSummary(R.string.item_menu_timer_control);
									break;
								case 1:
									itemClickSetting.setSummary(R.string.item_menu_start_pause);
									break;
								case 2:
									itemClickSetting.setSummary(R.string.item_menu_start_stop);
									break;
								case 3:
									itemClickSetting.setSummary(R.string.item_menu_no_operation);
									break;
							}
							
							itemMenuControlSelectdIndex = item;
							editor.putInt(
									HoneycombTimerPreferences.ITEM_MENU_CONTROL,
									item);
							editor.commit();
							dialog.cancel();
						}
					});
			// A null listener just dismisses the dialog, leaving the stored value and the cached
			// index unchanged.
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();
		} 
		else if(preference  == displayMode)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle(R.string.display_mode);
			builder.setIcon(android.R.drawable.ic_menu_more);
			builder.setSingleChoiceItems(R.array.display_mode, itemTimerModeSelectedIndex,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch(item)
							{
								case 0:
									displayMode.setSummary(R.string.remaining_time);
									break;
								case 1:
									displayMode.setSummary(R.string.elapsed_time);
									break;
							}
							itemTimerModeSelectedIndex=item;
							editor.putInt(HoneycombTimerPreferences.DISPLAY_MODE, item);
							editor.commit();
							dialog.cancel();
						}
					});
			builder.setNegativeButton(R.string.cancel, null);
			builder.show();
		}
		else if(preference==keepScreenOn)
		{
			editor.putBoolean(HoneycombTimerPreferences.KEEP_SCREEN_ON, keepScreenOn.isChecked());
			editor.commit();
		}
		else if(preference==active)
		{
			blnActive = active.isChecked();
			editor.putBoolean(HoneycombTimerPreferences.ACTIVE_STATUS, active.isChecked());
			editor.commit();
		}
		else if(preference==timeFormat)
		{
			editor.putBoolean(HoneycombTimerPreferences.TIME_FORMAT,timeFormat.isChecked());
			editor.commit();
		}
		else if (preference == showIcon) {
			boolean isChecked = showIcon.isChecked();
			editor.putBoolean(HoneycombTimerPreferences.SHOW_ICON, isChecked);
			editor.commit();
			Boolean showIconInStatusBar = showIcon.isChecked();
			Boolean isNotifyHide=isHideIconAfterLastAlarm.isChecked();
			// Turning the icon on only posts the idle notification when no alarm is active, and
			// skips it if hide-after-last-alarm is checked; turning it off cancels the
			// notification regardless of alarms.
			if (showIconInStatusBar) {
				boolean isActivateAlarm = timers4Me.myDataBaseAdapter.haveActiveAlarm();
				if (!isActivateAlarm) {
					showIconInStatusBar(!isNotifyHide, saveData.getBoolean(
							HoneycombTimerPreferences.TIME_FORMAT, true));
				}
			} else {
				showIconInStatusBar(false, saveData.getBoolean(
						HoneycombTimerPreferences.TIME_FORMAT, true));
			}
			// Keeps the dependent checkbox's enabled state in step with the icon setting, as
			// loadCurrentPreferences does at startup.
			if (isChecked) {
				isHideIconAfterLastAlarm.setEnabled(true);
			} else {
				isHideIconAfterLastAlarm.setEnabled(false);
			}
		}
		else if(preference  == isLastAlarmExit)
		{
			editor.putBoolean(HoneycombTimerPreferences.IS_LAST_ALARM_EXIT,isLastAlarmExit.isChecked());
			editor.commit();
		}
		else if(preference==isHideIconAfterLastAlarm)
		{
			editor.putBoolean(HoneycombTimerPreferences.IS_HIDE_STATUS_ICON_AFTER_ALL_ALARM,isHideIconAfterLastAlarm.isChecked());
			editor.commit();
			// Applies the same show or cancel rule when the hide option changes, but only while
			// the icon setting is on and no alarm is active.
			Boolean showIconInStatusBar = showIcon.isChecked();
			Boolean isNotifyHide=isHideIconAfterLastAlarm.isChecked();
			if(showIconInStatusBar)
			{
				boolean isActivateAlarm = timers4Me.myDataBaseAdapter.haveActiveAlarm();
				if(!isActivateAlarm){
					showIconInStatusBar(!isNotifyHide, saveData.getBoolean(HoneycombTimerPreferences.TIME_FORMAT,true));
				}
			}
		}
		else if(preference==setDefaultCustomTime)
		{
			setDefaultCusetomTimeDialog();
		}
		// The super call runs for every click, so framework handling such as opening nested
		// screens still happens.
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	 /**
	  * Opens four number pickers seeded from the stored default length; days are capped at 99 and
	  * the other pickers at their clock ranges.
	  */
	 public void setDefaultCusetomTimeDialog()
	    {
	        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        View cDialog=LayoutInflater.from(getActivity()).inflate(R.layout.custom_time_dialog, null);
	        int oldTime=saveData.getInt(HoneycombTimerPreferences.DEFAULT_CUSTOM_TIME, 3600);
	        int day = oldTime / 86400;
	        final NumberPicker dayNumberPicker=(NumberPicker)cDialog.findViewById(R.id.customDayNumberPicker);
	        dayNumberPicker.setMaxValue(99);
	        dayNumberPicker.setValue(day);
	        final NumberPicker hourNumberPicker=(NumberPicker)cDialog.findViewById(R.id.customHourNumberPicker);
	        hourNumberPicker.setMaxValue(23);
	        // Hours within the day, e.g. 90000 seconds gives day 1 and 25 - 24 = 1 hour.
	        hourNumberPicker.setValue(oldTime/3600 - day*24);
	        final NumberPicker minuteNumberPicker=(NumberPicker)cDialog.findViewById(R.id.customMinuteNumberPicker);
	        minuteNumberPicker.setMaxValue(59);
	        minuteNumberPicker.setValue((oldTime/60)%60);
	        final NumberPicker secondNumberPicker=(NumberPicker)cDialog.findViewById(R.id.customSecondNumberPicker);
	        secondNumberPicker.setMaxValue(59);
	        secondNumberPicker.setValue(oldTime%60);
	        Button resetButton=(Button)cDialog.findViewById(R.id.buttonResetNum);
	        resetButton.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                dayNumberPicker.setValue(0);
	                hourNumberPicker.setValue(0);
	                minuteNumberPicker.setValue(0);
	                secondNumberPicker.setValue(0);
	            }
	        });

	        builder.setView(cDialog);

	        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	                // Rebuilds total seconds, e.g. 1 day 2 h 3 min 4 s gives 86400 + 7200 + 180 +
	                // 4 = 93784; the largest input, 99 days 23:59:59, is 8639999 and fits an int.
	                int totalTime = dayNumberPicker.getValue()*86400 +
	                        hourNumberPicker.getValue()*3600 +
	                        minuteNumberPicker.getValue()*60 +
	                        secondNumberPicker.getValue();
	                // A zero length is rejected: a toast is shown and a new dialog opens, seeded
	                // again from the stored value.
	                if(totalTime==0){
	                    Toast.makeText(getActivity(),
	                            getString(R.string.time_is_null),
	                            Toast.LENGTH_LONG).show();
	                    setDefaultCusetomTimeDialog();
	                }
	                else{
	                    editor.putInt(HoneycombTimerPreferences.DEFAULT_CUSTOM_TIME,totalTime);
	                    editor.commit();
	                    // Uses the same day, hour, minute and second split as
	                    // loadCurrentPreferences so the summary matches after a restart.
	                    int mDay = totalTime / 86400;
	                    setDefaultCustomTime.setSummary(TimeFormatter.getTotalTimeText(mDay,
	                            totalTime/3600 - mDay*24,
	                            (totalTime/60)%60,
	                            totalTime%60, getActivity()));
	                }
	            }
	        });

	        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });

	        AlertDialog dlg = builder.create();
	        dlg.show();
	    }

	/**
	 * This method is to show different message according to sort tag.
	 * 
	 * @param tag
	 *            To show the sort method.
	 * @return The message of sort method.
	 */
	private String sortByTimer(int tag) {
		// Stays null for any tag outside 0 to 5, which clears the summary when used.
		String sortTagSummary = null;
		switch (tag) {
		case 0:
			sortTagSummary = getString(R.string.sort_by_last_used_time_descent);
			break;
		case 1:
			sortTagSummary = getString(R.string.sort_by_last_used_time_ascent);
			break;
		case 2:
			sortTagSummary = getString(R.string.sort_by_timer_label_descent);
			break;
		case 3:
			sortTagSummary = getString(R.string.sort_by_timer_label_ascent);
			break;
		case 4:
			sortTagSummary = getString(R.string.sort_by_timer_length_descent);
			break;
		case 5:
			sortTagSummary = getString(R.string.sort_by_timer_length_ascent);
			break;
		}
		return sortTagSummary;
	}
	/**
	 * With whetherShow true, posts notification id 0 as an ongoing event that opens AlarmList,
	 * showing the nearest alarm or the no-working-timer text; with false, cancels it through the
	 * same manager.
	 */
	private void showIconInStatusBar(boolean whetherShow,boolean is24HoursFormat) {
		MyNotificationManager notificationManager=new MyNotificationManager(getActivity());
		if(whetherShow)
		{
			// A null result means no alarm is running; otherwise element 0 is the title and
			// element 1 the message.
			String[] info = timers4Me.getFormatedNearestAlarm(is24HoursFormat);
			String title = "";
			String msg;
			if (info == null) {
				msg = getString(R.string.no_working_timer);
			} else 
			{
				title=info[0];
				msg = info[1];
			}
			notificationManager.updateIconStatus(0, new Intent(getActivity(),
					AlarmList.class), Notification.FLAG_ONGOING_EVENT, null,
					PendingIntent.FLAG_UPDATE_CURRENT, R.drawable.clock,
					Notification.DEFAULT_LIGHTS, title, msg);
		}
		else
		{
			notificationManager.calcel();
		}
	}

}
