/*
 * Runs the data settings screen's backup and restore rows. Each click first checks the external
 * storage root: it must exist and be writable for backup, or readable for restore. Otherwise a
 * short toast reports that there is no storage card. When the check passes, a new
 * BackAndRestoreData is built from the activity and the app's shared preferences. It is started
 * with mode 0 and the choose_a_folder prompt for backup, or mode 1 and the cover_data string for
 * restore.
 */
package com.telmelio.honeycombtimer.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.telmelio.honeycombtimer.HoneycombTimer;
import com.telmelio.honeycombtimer.R;
import com.telmelio.honeycombtimer.provider.BackAndRestoreData;

import java.io.File;

/**
 * Data settings: backs up or restores the app's database through BackAndRestoreData.
 */
public class FragmentDataPreferences extends PreferenceFragment {
    private android.preference.Preference mDataBackuPreference;
    private android.preference.Preference mDataRestorePreference;
    private BackAndRestoreData backAndRestoreData;
    private SharedPreferences saveData;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  	super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.data_preferences);
	    saveData=getActivity().getSharedPreferences(HoneycombTimer.PREFS_NAME, Context.MODE_PRIVATE);
	    findPreference();
	}
	private void findPreference(){  
		mDataBackuPreference=(PreferenceScreen) findPreference("backupData");
		mDataRestorePreference=(PreferenceScreen) findPreference("restoreData");		
	}
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// The rows are matched by identity against the references cached in findPreference. The
		// helper field is replaced with a new instance on each successful click.
		if (preference== mDataBackuPreference) {
			File sdcardWrite = Environment.getExternalStorageDirectory();
			if (sdcardWrite.exists() && sdcardWrite.canWrite()) {
				backAndRestoreData = new BackAndRestoreData(getActivity(),
						saveData);
				backAndRestoreData.backupAndRestoreData(0,
						getString(R.string.choose_a_folder), false);
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.no_sdcard), Toast.LENGTH_SHORT)
						.show();
			}
		} else if (preference== mDataRestorePreference) {
			File sdcardRead = Environment.getExternalStorageDirectory();
			if (sdcardRead.exists() && sdcardRead.canRead()) {
				backAndRestoreData = new BackAndRestoreData(getActivity(),
						saveData);
				// Restore checks only that the storage is readable, while backup above requires it
				// to be writable.
				backAndRestoreData.backupAndRestoreData(1,
						getString(R.string.cover_data), false);
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.no_sdcard), Toast.LENGTH_SHORT)
						.show();
			}
		}

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

}
