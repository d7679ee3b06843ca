/*
 * Keeps the CPU awake with one shared partial wake lock. acquireCpuWakeLock creates and acquires
 * it only when none is held, and releaseCpuLock releases it and clears the field so a later
 * acquire starts fresh.
 */
package com.vellatro.android.timeralarm;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds one partial wake lock from the alarm broadcast until AlarmService ends.
 */
public class AlarmWakeLock {
	private static PowerManager.WakeLock cpuWakeLock;

	public static void acquireCpuWakeLock(Context context) {
		// Repeated acquires do nothing while a lock is held, so one release frees it.
		if (cpuWakeLock != null) {
			return;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TimerAlarm:cpu");
		cpuWakeLock.acquire();
	}

	public static void releaseCpuLock() {
		if (cpuWakeLock != null) {
			cpuWakeLock.release();
			cpuWakeLock = null;
		}
	}
}
