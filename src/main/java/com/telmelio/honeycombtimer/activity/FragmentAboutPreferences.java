/*
 * Shows the about screen: the version row's summary gets a localized label followed by the
 * installed version name, and clicks on two rows are handled. The version row opens a tips dialog,
 * and the recommend row builds a plain-text share intent and hands it to a chooser. findPreference
 * runs right after the XML is inflated, because the click handler compares the clicked item
 * against the references it saves.
 */
package com.telmelio.honeycombtimer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.Html;
import android.text.Spanned;

import com.telmelio.honeycombtimer.R;
import com.telmelio.honeycombtimer.dialog.DialogAdapter;
import com.telmelio.honeycombtimer.publicfunction.PublicFunction;

public class FragmentAboutPreferences extends PreferenceFragment {
	private Preference version;
	private Preference recommendToMyFriends;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.about_preferences);
	    findPreference();
	}
	private void findPreference(){
		version = (PreferenceScreen) findPreference("version");
		String versionValue=getString(R.string.version)
		  + " " + PublicFunction.getApplicationVersionName(getActivity());
		version.setSummary(versionValue);
		recommendToMyFriends =(PreferenceScreen)findPreference("recommendToMyFriends");	
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Identity comparison works because the framework passes in the same Preference objects
		// that findPreference returned.
		if(preference==version){			
			DialogAdapter dialogadapter=new DialogAdapter(getActivity());
			dialogadapter.showTipsDialog();	
		}else if(preference==recommendToMyFriends){
			String subject = getString(R.string.recommend_to_my_friends)+" Honeycomb Timer";

			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			// The HTML is parsed into a Spanned, so the anchor arrives as a link span rather than
			// raw markup. The chooser lets the user pick any app that accepts text/plain sends.
			Spanned body=Html.fromHtml(
					getString(R.string.link_introduce_timer)+			
			          "<a href=\"http://market.android.com/details?id=com.telmelio.honeycombtimer\">Honeycomb Timer</a> ");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, body);			

			startActivity(Intent.createChooser(intent,
					getString(R.string.recommend_to_my_friends)));
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
}
