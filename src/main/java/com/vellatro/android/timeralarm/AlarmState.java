/*
 * States an alarm can be in; the standby service reports WAIT while counting down.
 */
package com.vellatro.android.timeralarm;

public enum AlarmState {
	IDLE, RINING,
	WAIT
}
