/*
 * Stand-in for the Firebase Crash Reporting service, which no reachable registry serves: it writes
 * the reported throwable to the Android log instead of sending it.
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
	public static void report(Throwable throwable) {
		Log.e("FirebaseCrash", "report", throwable);
	}
}
