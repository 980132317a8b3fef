/*
 * Both methods ignore their Context argument, accept null, and return at once with no effect.
 */
package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the MobclickAgent analytics service, which no package registry serves. It keeps
 * the calls that PictureManager makes and reports nothing anywhere.
 */
public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
