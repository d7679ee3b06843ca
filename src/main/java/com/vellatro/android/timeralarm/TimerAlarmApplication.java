/*
 * Keeps the process-wide Application instance and a Firebase Analytics handle, both set in
 * onCreate, and sends built events to Firebase. getInstance returns null and logEvent cannot work
 * until onCreate has run.
 */
package com.vellatro.android.timeralarm;

import android.app.Application;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

public class TimerAlarmApplication extends Application {

	private FirebaseAnalytics firebaseAnalytics;

	private static TimerAlarmApplication INSTANCE;
	public static TimerAlarmApplication getInstance() {
		return INSTANCE;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		INSTANCE = this;

		firebaseAnalytics = FirebaseAnalytics.getInstance(INSTANCE);
	}

	public void logEvent(FirebaseAnalyticsCustom.EventBuilder builder) {
		Pair<String, Bundle> event = builder.build();
		firebaseAnalytics.logEvent(event.first, event.second);
	}
}
