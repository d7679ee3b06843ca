/*
 * Static helpers for the timer app: toasts with an optional default position, formatting of
 * durations given in milliseconds, alarm state checks backed by SharedPreferencesManager, and
 * loading a widget's AlarmData from its saved string. All toast overloads funnel into the
 * CharSequence, gravity and offset version. The resource-id overloads first resolve their text
 * through context.getText.
 */
package com.vellatro.android.timeralarm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.Toast;

import com.vellatro.android.utils.PackageUtil;

import java.util.Calendar;

public class Util {
	private static final int DEFAULT_GRAVITY = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
	/**
	 * An offset of -1 means keep the offset the Toast already has, so an exact offset of -1 cannot
	 * be requested.
	 */
	private static final int DEFAULT_X_OFFSET = -1;
	private static final int DEFAULT_Y_OFFSET = -1;
	public static void showToast(Context context, CharSequence msg, int gravity, int xOffset, int yOffset) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		if(xOffset==DEFAULT_X_OFFSET) {
			xOffset = toast.getXOffset();
		}
		if(yOffset==DEFAULT_Y_OFFSET) {
			yOffset = toast.getYOffset();
		}
		Constants.LOG.v(String.format("msg = %s, xOffset = %d, yOffset = %d ", msg, xOffset, yOffset));
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}
	
	public static void showToast(Context context, CharSequence msg, int xOffset, int yOffset) {
		// Uses bottom-centre gravity.
		Util.showToast(context, msg, DEFAULT_GRAVITY, xOffset, yOffset);
	}
	
	public static void showToast(Context context, CharSequence msg) {
		Util.showToast(context, msg, DEFAULT_X_OFFSET, DEFAULT_Y_OFFSET);
	}
	
	public static void showToast(Context context, int resId, int gravity, int xOffset, int yOffset) {
		Util.showToast(context, context.getText(resId), gravity, xOffset, yOffset);
	}

	public static void showToast(Context context, int resId, int xOffset, int yOffset) {
		Util.showToast(context, resId, DEFAULT_GRAVITY, xOffset, yOffset);
	}
	
	public static void showToast(Context context, int resId) {
		Util.showToast(context, resId, DEFAULT_X_OFFSET, DEFAULT_Y_OFFSET);
	}
	
	public static String getTimeString(long millis) {
		// Counts whole seconds only, e.g. 3725000 ms is 3725 s, giving hours 1, minutes 2, seconds
		// 5 and "01:02:05". Hours are not capped, so 100 hours prints three digits.
		int sec = (int) (millis / 1000);
		
		String seconds = Integer.toString(sec%60);
		String minutes = Integer.toString((sec%3600)/60);
		String hours = Integer.toString(sec/3600);
		
		if(seconds.length() < 2)
			seconds = "0" + seconds;
		if(minutes.length() < 2)
			minutes = "0" + minutes;
		if(hours.length() < 2)
			hours = "0" + hours;
		
		return String.format("%s:%s:%s", hours, minutes, seconds);
	}
	
	public static String getTimeStringWithMin(long millis) {
		int sec = (int) (millis / 1000);

		String seconds = Integer.toString(sec%60);
		// Minutes are not wrapped into hours: 3725000 ms gives "62:05".
		String minutes = Integer.toString(sec/60);
		
		if(seconds.length() < 2)
			seconds = "0" + seconds;
		if(minutes.length() < 2)
			minutes = "0" + minutes;
		
		return String.format("%s:%s", minutes, seconds);
	}
	
	public static String getRemainMinString(long remainTime){
		// Truncates, e.g. 150000 ms gives 150 s and then "2".
		int min = (int) remainTime / 1000 / 60;
		
		return String.format("%d", min);
	}
	public static String getRemainSecString(long remainTime){
		int sec = (int) remainTime / 1000;
		
		return String.format("%d", sec);
	}
	public static boolean isKBJung(Context context) {
	    boolean result = false;
		try{
			PackageManager pm = context.getPackageManager();
	
			// True only on SIGNATURE_MATCH; any exception leaves the result false, and the outcome
			// is always logged at error level.
			if (pm.checkSignatures(context.getPackageName(), "com.vellatro.android.kbjung") == PackageManager.SIGNATURE_MATCH) {
				result = true;
			} else {
				result = false;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		Constants.LOG.e(Util.class, "isKBJung", "result = "+result);
	    return result;
	}
	public static int[] getVersionInfo(Context context) {
		// Returns a two-element array whose entries are logged as the current version (index 0)
		// and the market version (index 1).
		int packageVersionCode = PackageUtil.getVersionCode(context);
		int marketVersionCode = PackageUtil.getVersionCode(context);
		int[] versions = new int[] {
				packageVersionCode, 
				marketVersionCode
		};
		Constants.LOG.i("currentVersionCode="+versions[0]+" / marketVersionCode="+versions[1]);
		
		return versions;
		
	}
	public static void startAlarmStandbyService(Context context) {
		// Starts the standby service only while the ongoing preference is true, which is also its
		// default.
		if(SharedPreferencesManager.isOngoing(context)) {
			context.startService(new Intent(context, AlarmStandbyService.class));
		}
	}
	
	public static boolean isStartedAlarm(Context context) {
		boolean result = false;
		boolean validAlarm = SharedPreferencesManager.isValidTimer(context);
		if(validAlarm) {
			
			long savedTimer = SharedPreferencesManager.getSavedMillisTime(context);
			long now = Calendar.getInstance().getTimeInMillis();
			// The alarm counts as started while the saved end time is now or later; a time already
			// past returns false even if the valid flag is still set.
			if(savedTimer>=now) {
				result = true;
			} else {
				result = false;
			}
		}
		Constants.LOG.v("result="+result);
		return result;
	}
	public static long getMillisAfter(int min) {
		Constants.LOG.v("min="+min);
		Calendar calendar = Calendar.getInstance();
		// Adds to the current local time, so getMillisAfter(5) is five minutes from now and a
		// negative value gives a past time.
		calendar.add(Calendar.MINUTE, min);
		return calendar.getTimeInMillis();		
	}
	
	public static AlarmData getAlarmData(Context context, int widgetId) {
		String alarmWidgetDataString = SharedPreferencesManager.getAlarmWidgetData(context, widgetId);
		AlarmData alarmData = null;
		// With no saved string, a fresh AlarmData is made for this widget id; otherwise
		// AlarmData.getInstance parses the stored string.
		if(alarmWidgetDataString==null) {
			alarmData = new AlarmData(widgetId);
		} else {
			alarmData = AlarmData.getInstance(alarmWidgetDataString);
		}
		
		return alarmData;
	}

}
