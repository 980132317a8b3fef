/*
 * Gives a text view of the first screen: it fills the timer list, prints the visible texts of each
 * row on one line, then builds the options menu and prints the titles of the items still visible.
 */
package com.telmelio.honeycombtimer;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelio.honeycombtimer.activity.AlarmList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/**
 * Starts the app in Robolectric, its host here: AlarmList from the launcher intent, run to
 * resumed, then prints what the screen shows. Run it with mvn test -Dtest=Launcher; the test run
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.telmelio.honeycombtimer", AlarmList.class.getName());
		// setup takes the activity through create, start and resume, so the list already has its
		// adapter when it is read.
		ActivityController<AlarmList> controller = Robolectric.buildActivity(AlarmList.class, launch).setup();
		AlarmList activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.timersListView);
		// Lays the rows out; until then the list has no child views, and the loop below would
		// print nothing.
		Shadows.shadowOf(list).populateItems();
		System.out.println("== " + activity.getString(R.string.app_name) + ": " + list.getCount() + " timer(s)");
		for (int i = 0; i < list.getChildCount(); i++) {
			StringBuilder row = new StringBuilder();
			collectTexts(list.getChildAt(i), row);
			// trim removes the space that collectTexts leaves after the last text.
			System.out.println("  " + row.toString().trim());
		}
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Called after onCreateOptionsMenu, in the same order as on a device, so the visibility
		// read below is the one prepare leaves.
		activity.onPrepareOptionsMenu(menu);
		System.out.println("== Menu");
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible()) {
				System.out.println("  " + menu.getItem(i).getTitle());
			}
		}
	}

	private static void collectTexts(View view, StringBuilder out) {
		// Hidden TextViews are skipped, and any other ViewGroup is walked depth first, so texts
		// come out in layout order.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			out.append(((TextView) view).getText()).append(' ');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
