/*
 * Defines the key strings the app stores its settings under and hosts the header-based settings
 * activity whose headers load from an XML resource. onCreate adds each instance to the static
 * activityList, and a Back press that is not an auto-repeat opens AlarmList and finishes this
 * activity. The export path is computed once when the class loads.
 */
package com.telmelio.honeycombtimer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.telmelio.honeycombtimer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to create preferences for users' setting.
 */
public class HoneycombTimerPreferences extends PreferenceActivity {
	
	public static final String INSTALL_TIME = "install_time";
	public static final String IS_UPDATE = "is_update";
	
	/**
	 * These string values are what is stored on disk; renaming a constant is harmless, but
	 * changing its string would leave existing saved values unread.
	 */
	public static final String SHOW_ICON = "show_icon";
	public static final String WORKING_TIMER_ON_TOP = "workTimerOnTop";
	public static final String KEEP_SCREEN_ON = "keep_screen_on";
	public static final String TIME_FORMAT = "time_format";
	public static final String AUTO_START_STATUS = "auto_start_status";
	public static final String ACTIVE_STATUS = "active_status";
	public static final String ITEM_MENU_CONTROL = "item_men_control";
	public static final String DISPLAY_MODE = "display_mode";
	public static final String IS_LAST_ALARM_EXIT = "is_last_alarm_exit";
	public static final String IS_HIDE_STATUS_ICON_AFTER_ALL_ALARM = "is_hide_icon_after_alarm";
	public static final String DEFAULT_CUSTOM_TIME="default_custom_time";


	public static final String AUTO_SNOOZE_TIMER = "auto_snooze_timer";

	public static final String AUTO_SNOOZE_TIME = "auto_snooze_time";

	public static final String VOLUME = "volume";

	public static final String SNOOZE_TIME = "snooze_duration_time";

	public static final String RING_IN_SILENT_MODE = "ring_in_silent_mode";

	public static final String RINGTONE_URI = "ringtone_uri";
	public static final String RINGTONE_DURATION = "ringtone_duration";

	public static final String TEXT_TO_SPEECH = "text_to_speech";


	/**
	 * A static list shared across the process; instances are added in onCreate and nothing in this
	 * class removes them.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * Evaluated once at class initialization from the external storage root, so it does not follow
	 * later storage changes.
	 */
	public static final String Log_Export_Path = Environment.getExternalStorageDirectory().toString() + "/HoneycombTimer";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        activityList.add(this);
    }

	@Override
	public void onBuildHeaders(List<Header> target) {
		loadHeadersFromResource(R.xml.main_preference, target);
	}

    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // A repeat count of zero limits this to the first Back press, not held-key repeats; the
        // event is still passed to super after the redirect.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {

            Intent it = new Intent(this, AlarmList.class);
            startActivity(it);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
