package com.telmelio.honeycombtimer.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.telmelio.honeycombtimer.R;

/**
 * Dialogs opened from the settings screens.
 */
public class DialogAdapter {
	private Context context;

	public DialogAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The tips dialog: a thank-you and how to reach the developers.
	 */
	public void showTipsDialog() {
		new AlertDialog.Builder(context)
				.setTitle(R.string.tips)
				.setMessage(context.getString(R.string.thank) + "\n\n" + context.getString(R.string.contact))
				.setPositiveButton(R.string.ok, null)
				.show();
	}
}
