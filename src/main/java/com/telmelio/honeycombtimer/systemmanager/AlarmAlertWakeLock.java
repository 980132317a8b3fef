package com.telmelio.honeycombtimer.systemmanager;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds the wake locks that keep the CPU and the screen on while an alarm rings, or while the
 * keep_screen_on setting asks for it. release() lets both go.
 */
public class AlarmAlertWakeLock {
	private static PowerManager.WakeLock sCpuWakeLock;
	private static PowerManager.WakeLock sScreenWakeLock;

	public static void acquireCpuWakeLock(Context context) {
		if (sCpuWakeLock == null) {
			sCpuWakeLock = newWakeLock(context, PowerManager.PARTIAL_WAKE_LOCK);
		}
	}

	@SuppressWarnings("deprecation")
	public static void acquireScreenWakeLock(Context context) {
		if (sScreenWakeLock == null) {
			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken.
			sScreenWakeLock = newWakeLock(context, PowerManager.SCREEN_BRIGHT_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE);
		}
	}

	public static void release() {
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
		if (sScreenWakeLock != null) {
			sScreenWakeLock.release();
			sScreenWakeLock = null;
		}
	}

	private static PowerManager.WakeLock newWakeLock(Context context, int levelAndFlags) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = pm.newWakeLock(levelAndFlags, "HoneycombTimer");
		wakeLock.acquire();
		return wakeLock;
	}
}
