/*
 * Edits the alarm settings kept in the app's private SharedPreferences: volume, ringtone, ringtone
 * length, snooze duration, auto-snooze with its delay, ring-in-silent-mode and text-to-speech.
 * onCreate inflates the XML, opens one editor, caches the preference rows, then copies stored
 * values into their summaries and check states. Clicks go through onPreferenceTreeClick to dialogs
 * whose handlers write through that editor and update the matching summary. Ringtone picker
 * results come back through onActivityResult with request codes 0 and 1. The fields snoozeTime,
 * volume, ringtoneUri and nowLength carry stored values between these handlers.
 */
package com.telmelio.honeycombtimer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.telmelio.honeycombtimer.HoneycombTimer;
import com.telmelio.honeycombtimer.R;
import com.telmelio.honeycombtimer.systemmanager.MyMusicManager;

public class FragmentAlarmPreferences extends PreferenceFragment {
	/**
	 * Stored ringtone URI string, or null after the user picks silent. When it is not null, it is
	 * passed to the system picker as the current selection.
	 */
	private String ringtoneUri;
	/**
	 * Fraction from 0 to 1, stored under "volume".
	 */
	private float volume;
	/**
	 * Snooze minutes, where 0 means custom and the other values used are 1, 2, 5, 10 and 30.
	 */
	private int snoozeTime;
	private SharedPreferences saveData;
	/**
	 * One editor is shared by every handler, and each write is followed by commit.
	 */
	private Editor editor;
	
	private PreferenceScreen setVolume;
	private SeekBar seekBarVolume;
	private PreferenceScreen ringtone;
	private PreferenceScreen ringtoneLength;
	private SeekBar seekBarRingtoneLength;
	private PreferenceScreen snoozeDuration;
	private CheckBoxPreference ringInSilentMode;
	private CheckBoxPreference textToSpeech;

	private CheckBoxPreference isAutoSnoozeTimer;
	private PreferenceScreen autoSnoozeTime;
	private CheckBox cbxDefaultRingtoneLength;
	/**
	 * Ringtone length in seconds used by the length dialog, where -1 marks the default length.
	 */
	private int nowLength;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.alarm_preferences);
	    saveData = getActivity().getSharedPreferences(HoneycombTimer.PREFS_NAME, Context.MODE_PRIVATE);	
	    editor=saveData.edit();	    
	    findPreference();
	    // findPreference must run first, because setInitValues writes to the cached rows.
	    setInitValues();
	}
	
	private void setInitValues() {		
		// A missing key gives 15 seconds, and a stored -1 shows the default-length text.
		nowLength = saveData.getInt("ringtone_duration", 15);
		if(nowLength == -1){
			ringtoneLength.setSummary(R.string.default_ringtone_length);	
		}else{
			ringtoneLength.setSummary(nowLength + " S");
		}
		
		// getFloat throws ClassCastException when the key holds another type. The catch overwrites
		// it with 0.5, so later reads succeed.
		try {
			volume=saveData.getFloat("volume", 0.5f);
			setVolume.setSummary((int) (volume * 100) + "%");
		} catch (Exception e) {
			editor.remove("volume");
			editor.putFloat("volume", 0.5f);
			editor.commit();
			volume=0.5f;
			setVolume.setSummary("50%");
		}
		
		// Silent is detected two ways: the stored marker "Silent" written by the picker handlers,
		// or the name "Silent" returned by MyMusicManager for the URI.
		ringtoneUri = saveData.getString("ringtone_uri",null);
		if ("Silent".equals(ringtoneUri)) {
			ringtone.setSummary(R.string.silent);
		} else {
			String name = MyMusicManager.getMusicName(getActivity(), ringtoneUri);
			if("Silent".equals(name)){
				ringtone.setSummary(R.string.silent);
			}else{
				ringtone.setSummary(name);		
			}
		}
		
		snoozeTime = saveData.getInt("snooze_duration_time", 5);
		// Any value other than the six listed leaves the summary from the XML unchanged.
		switch (snoozeTime) {
		case 0:
			snoozeDuration.setSummary(R.string.custom);
			break;
		case 1:
			snoozeDuration.setSummary(R.string.m1_minute);
			break;
		case 2:
			snoozeDuration.setSummary(R.string.m2_minute);
			break;
		case 5:
			snoozeDuration.setSummary(R.string.m5_minute);
			break;
		case 10:
			snoozeDuration.setSummary(R.string.m10_minute);
			break;
		case 30:
			snoozeDuration.setSummary(R.string.m30_minute);
			break;
		}
		
		ringInSilentMode.setChecked(saveData.getBoolean("ring_in_silent_mode", true));
		textToSpeech.setChecked(saveData.getBoolean("text_to_speech", true));
		isAutoSnoozeTimer.setChecked(saveData.getBoolean("auto_snooze_timer", true));
		autoSnoozeTime.setSummary(
				saveData.getInt("auto_snooze_time", 15) + " "
				+ getResources().getString(R.string.second_format));
	    // The delay row is editable only while auto-snooze is on, and the click handler keeps the
	    // two in step.
	    if(!isAutoSnoozeTimer.isChecked()){
			autoSnoozeTime.setEnabled(false);				
		}	
	}

	private void findPreference(){
		setVolume = (PreferenceScreen) findPreference("SetVolume");
		ringtone = (PreferenceScreen) findPreference("ring_tone");
		ringtoneLength=(PreferenceScreen)findPreference("ringtoneLength");
		snoozeDuration = (PreferenceScreen) findPreference("snooze_duration");
		ringInSilentMode = (CheckBoxPreference) findPreference("AlarmInSlientMode");
		textToSpeech = (CheckBoxPreference) findPreference("TtsService");
		isAutoSnoozeTimer = (CheckBoxPreference) findPreference("AutoSnooze");
		autoSnoozeTime = (PreferenceScreen) findPreference("AutoSnoozeTime");
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// The dialog list is indexed by position, so stored minutes are mapped to positions: 5→3,
		// 10→4, 30→5. The values 0, 1 and 2 already equal their positions. The item handler below
		// maps positions back to minutes.
		if (preference == snoozeDuration) {
			int whichSnoozeTime;
			switch (snoozeTime) {
			case 5:
				whichSnoozeTime = 3;
				break;
			case 10:
				whichSnoozeTime = 4;
				break;
			case 30:
				whichSnoozeTime = 5;
				break;
			default:
				whichSnoozeTime = snoozeTime;
				break;
			}
			AlertDialog.Builder selectSnooze = new AlertDialog.Builder(getActivity());
			selectSnooze.setTitle(R.string.choose_snooze_time);
			selectSnooze.setSingleChoiceItems(R.array.array_snooze_duration,
					whichSnoozeTime,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Shadows the field and is copied into it below, so the next dialog
							// preselects the new choice.
							int snoozeTime = 0;
							switch (which) {
							case 0:
								snoozeTime = 0;
								snoozeDuration.setSummary(R.string.custom);
								break;
							case 1:
								snoozeTime = 1;
								snoozeDuration.setSummary(R.string.m1_minute);
								break;
							case 2:
								snoozeTime = 2;
								snoozeDuration.setSummary(R.string.m2_minute);
								break;
							case 3:
								snoozeTime = 5;
								snoozeDuration.setSummary(R.string.m5_minute);
								break;
							case 4:
								snoozeTime = 10;
								snoozeDuration.setSummary(R.string.m10_minute);
								break;
							case 5:
								snoozeTime = 30;
								snoozeDuration.setSummary(R.string.m30_minute);
								break;
							}
							FragmentAlarmPreferences.this.snoozeTime = snoozeTime;
							editor.putInt("snooze_duration_time", snoozeTime);
							editor.commit();
							// Picking an item saves it and closes the dialog at once; there is no
							// OK step.
							dialog.cancel();
						}
					});
			selectSnooze.setNegativeButton(R.string.cancel, null).show();
		} else if (preference == textToSpeech) {
			// The CheckBoxPreference has already toggled itself before this runs, so isChecked is
			// the new state.
			editor.putBoolean("text_to_speech",
					textToSpeech.isChecked());
			editor.commit();
		} else if (preference == ringtone) {
			AlertDialog.Builder selectRingtone = new AlertDialog.Builder(getActivity());
			selectRingtone.setIcon(android.R.drawable.ic_menu_more);
			selectRingtone.setTitle(R.string.select_ringtone);
			selectRingtone.setItems(R.array.select_ringtone,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intentSystemRingtone = new Intent(
									RingtoneManager.ACTION_RINGTONE_PICKER);
							switch (which) {
							// Position 0 stores silent. Position 1 opens the system ringtone
							// picker with request code 0, and position 2 opens a generic audio
							// chooser with request code 1. Both results land in onActivityResult.
							case 0:
								ringtoneUri = null;
								editor.putString("ringtone_uri", "Silent");
								editor.commit();
								ringtone.setSummary(R.string.silent);
								break;
							case 1:
								// Preselects the current ringtone when one is known. The picker's
								// own default and silent entries are hidden, since silent is
								// offered in this list.
								if (null != ringtoneUri) {
									Uri uri = Uri.parse(ringtoneUri);
									intentSystemRingtone.putExtra(
											RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
											uri);
								}
								intentSystemRingtone
										.putExtra(
												RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT,
												false);
								intentSystemRingtone
										.putExtra(
												RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT,
												false);
								intentSystemRingtone
										.putExtra(
												RingtoneManager.EXTRA_RINGTONE_TYPE,
												RingtoneManager.TYPE_ALL);
								startActivityForResult(intentSystemRingtone, 0);
								break;
							case 2:
								Intent intentMyRingtone = new Intent(
										Intent.ACTION_GET_CONTENT);
								intentMyRingtone.setType("audio/*");
								startActivityForResult(intentMyRingtone, 1);
								break;
							}
							dialog.cancel();
						}
					});
			selectRingtone.setNegativeButton(R.string.cancel, null);
			selectRingtone.show();
		} else if (preference == ringInSilentMode) {
			editor.putBoolean("ring_in_silent_mode",
					ringInSilentMode.isChecked());
			editor.commit();
		}else if (preference == setVolume) {
			openVolumeDialog();
		}else if (preference == ringtoneLength) {
			openRingtoneLengthDialog();
		}else if (preference == isAutoSnoozeTimer){
			editor.putBoolean("auto_snooze_timer",isAutoSnoozeTimer.isChecked());
			editor.commit();
			// Enables the delay row exactly when the new checkbox state is on.
			if(isAutoSnoozeTimer.isChecked()){
				autoSnoozeTime.setEnabled(true);				
			}else{
				autoSnoozeTime.setEnabled(false);				
			}
		}else if (preference == autoSnoozeTime){
			showSetAutoSnoozeTime();
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	
	private void showSetAutoSnoozeTime() {	
		Context myContext = getActivity();
		LayoutInflater inflater = (LayoutInflater) myContext
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Reuses the volume dialog layout, so the seek bar and label are found by the volume ids.
		View layout = inflater.inflate(R.layout.set_volume, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
		builder.setView(layout);
		builder.setTitle(R.string.auto_snooze_time);
		final SeekBar seekBarTime = (SeekBar) layout
		    .findViewById(R.id.SeekBarVolume);
		// Delay ranges from 0 to 60 seconds, and a missing value starts the bar at 15.
		seekBarTime.setMax(60);
		seekBarTime.setProgress(saveData.getInt("auto_snooze_time", 15));
		seekBarTime.setSaveEnabled(true);
		final TextView textTime = (TextView) layout
		    .findViewById(R.id.TextVolume);
		textTime.setText(seekBarTime.getProgress() + " "
		    + getString(R.string.second_format));
		seekBarTime.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
	
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
	
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
			    boolean fromUser) {
				textTime.setText(progress + " " + getString(R.string.second_format));
			}
		});
		// Only OK stores the value; Cancel discards the bar's changes.
		builder.setPositiveButton(R.string.ok,
		    new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
				    editor.putInt("auto_snooze_time", seekBarTime.getProgress());
				    editor.commit();
				    autoSnoozeTime.setSummary(seekBarTime.getProgress() + " "
				        + getString(R.string.second_format));
			    }
		    });
		builder.setNegativeButton(R.string.cancel, null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	private void openRingtoneLengthDialog() {						
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.set_ringtone_length,null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(layout);
		builder.setTitle(R.string.set_ringtone_length);
				
		final TextView textRingtone = (TextView) layout
		    .findViewById(R.id.TextRingtoneLength);
		seekBarRingtoneLength = (SeekBar) layout
		    .findViewById(R.id.SeekBarRingtoneLength);
		cbxDefaultRingtoneLength=(CheckBox) layout
		    .findViewById(R.id.defaultRingtoneLength);
		// Reloaded from storage, so a value left by an earlier cancelled dialog does not carry
		// over.
		nowLength = saveData.getInt("ringtone_duration", 15);
				
		
		seekBarRingtoneLength.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {			
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every progress change, including one made in code, overwrites nowLength with the
				// bar's seconds.
				nowLength=seekBarRingtoneLength.getProgress();
				textRingtone.setText(getString(R.string.current_ringtone_length)
				  + " " + seekBarRingtoneLength.getProgress() + " S");														
			}
		});
		
		cbxDefaultRingtoneLength.setOnCheckedChangeListener(new OnCheckedChangeListener() {					
			@Override
			public void onCheckedChanged(CompoundButton buttonCheck, boolean isChecked) {
				if(isChecked)
				{
					nowLength=-1;
					seekBarRingtoneLength.setEnabled(false);				
				}
				else
				{
					nowLength=seekBarRingtoneLength.getProgress();
					textRingtone.setText(getString(R.string.current_ringtone_length)
 				       + " " + nowLength + " S");						
					seekBarRingtoneLength.setEnabled(true);
				}						
			}
		});
		
		// Both listeners are attached before these calls, so setProgress and setChecked run them
		// when the value changes. For the default case the order matters: setProgress(15) can set
		// nowLength to 15, and checking the box afterwards restores -1 and disables the bar.
		if(nowLength == -1)
		{				    
			seekBarRingtoneLength.setProgress(15);
            cbxDefaultRingtoneLength.setChecked(true);
		}
		else
		{			  			   
			seekBarRingtoneLength.setProgress(nowLength);				
			cbxDefaultRingtoneLength.setChecked(false);
		}				

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Saves -1 for the default length, otherwise the seconds. For example, 20 gives
				// the summary "20 S".
				ringtoneLength
				.setSummary((nowLength==-1)?((getString(R.string.default_ringtone_length))):(nowLength + " S"));
				editor.putInt("ringtone_duration", nowLength);	
				editor.commit();
			}
		});

		builder.setNegativeButton(R.string.cancel, null).create().show();
	}


	public void openVolumeDialog() {
		Context myContext = getActivity();
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.set_volume,null);
		AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
		builder.setView(layout);
		builder.setTitle(R.string.volume_setting);
		
		seekBarVolume = (SeekBar) layout.findViewById(R.id.SeekBarVolume);
		// The dialog starts from the stored value rather than the volume field.
		final float volumeTemp = saveData.getFloat("volume", 0.5f);
		// Only 8 steps (0–7) are available. A stored 0.5 gives (int)(0.5×7) = 3, and the label
		// still shows 50% until the bar moves.
		seekBarVolume.setMax(7);
		seekBarVolume.setProgress((int) (volumeTemp * seekBarVolume.getMax()));
		seekBarVolume.setSaveEnabled(true);
		
		final TextView textVolume = (TextView) layout
				.findViewById(R.id.TextVolume);
		textVolume.setText(getString(R.string.current_volume)
		    + ":" + (int)(volumeTemp*100) + "%");
		
		seekBarVolume.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
				// Shows progress as a share of max. For example, 3 gives (int)(100×3/7) = 42%.
				textVolume.setText(getString(R.string.current_volume)
					+ ": " + (int)(100*((float)progress/seekBarVolume.getMax())) + "%");
			}
		});
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {						
				int progress = seekBarVolume.getProgress();
				// The saved volume is the bar fraction, so OK at step 3 stores about 0.4286 and
				// shows 42%.
				volume = (float) progress / seekBarVolume.getMax();
				setVolume.setSummary((int) (volume * 100) + "%");
				editor.putFloat("volume", volume);
				editor.commit();
			}
		});
		
		builder.setNegativeButton(R.string.cancel, null);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();	
    }
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves all settings as they were.
		if (Activity.RESULT_OK == resultCode) {
			Uri uri = null;
			switch (requestCode) {
			case 0:
				uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				break;
			case 1:
				uri = data.getData();
				break;
			}

			// A null URI from either picker is saved as the "Silent" marker.
			if (null == uri) {
				editor.putString("ringtone_uri", "Silent");
				editor.commit();
				ringtone.setSummary(R.string.silent);
			} else {
				// The URI string is kept in the field as well, so the next system picker opens
				// with it selected.
				String name = MyMusicManager.getMusicName(getActivity(), uri);
				ringtoneUri = uri.toString();
				editor.putString("ringtone_uri", uri.toString());
				editor.commit();
				ringtone.setSummary(name);
			}
		}
	}
}
