/*
 * Static accessors over one named preference file ("setting"), each pairing a getter and setter
 * around a fixed key so callers never handle key strings or defaults. Several settings (snooze
 * duration, alarm URI, alarm vibration, alarm type) are read from a key with a "_0" suffix when it
 * exists and otherwise from the bare key. Their setters write only the suffixed key, so once a
 * value is set it shadows the bare-key value. The alarm type is worked out from the vibration flag
 * and alarm URI until it is stored directly, and widget data is kept under one key per widget id.
 */
package com.vellatro.android.timeralarm;

import android.content.Context;

import com.vellatro.android.utils.PreferenceHelper;

public class SharedPreferencesManager {
	private static final String SHARED_PREF_NAME = "setting";
	/**
	 * Helper bound to the "setting" file name and the app's logger; every accessor below goes
	 * through it, so all keys here live in that one file.
	 */
	private static final PreferenceHelper PREF_HELPER = PreferenceHelper.getInstance(SHARED_PREF_NAME, Constants.LOG);
	private static final String TIMER = "timer";
	public static int getSavedId(Context context) {
		// Defaults to 0 when nothing has been saved.
		return PREF_HELPER.getInt(context, SAVED_ID, 0);
	}
	public static void setSavedId(Context context, int id) {
		PREF_HELPER.setInt(context, SAVED_ID, id);
	}
	public static boolean isValidTimer(Context context) {
		// False until setValidTimer(true) is called; Util.isStartedAlarm checks this flag before
		// it compares the saved time with now.
		return PREF_HELPER.getBoolean(context, VALID_TIMER, false);
	}

	public static void setValidTimer(Context context, boolean validTimer) {
		PREF_HELPER.setBoolean(context, VALID_TIMER, validTimer);
	}
	
	public static long getSavedMillisTime(Context context) {
		// Util.isStartedAlarm compares this value with the current epoch milliseconds; it is 0
		// when unset.
		return PREF_HELPER.getLong(context, SAVED_MILLIS_TIME, 0l);
	}
	public static void setSavedMillisTime(Context context, long savedTimer) {
		PREF_HELPER.setLong(context, SAVED_MILLIS_TIME, savedTimer);
	}

	public static int getTimer(Context context) {
		// Falls back to Constants.DEFAULT_TIMER when no timer length has been saved.
		return PREF_HELPER.getInt(context, TIMER, Constants.DEFAULT_TIMER);
	}

	public static void setTimer(Context context, int timer) {
		PREF_HELPER.setInt(context, TIMER, timer);
	}

	public static int getSnoozeDuration(Context context) {
		// Prefers the "_0" key written by setSnoozeDuration; only when that key is absent does the
		// bare key supply the value.
		String key = SNOOZE_DURATION+"_0";
		if(!PREF_HELPER.contains(context, key)) {
			key = SNOOZE_DURATION;
		}
		
		int result = PREF_HELPER.getInt(context, key, 0);
		// A stored value of 12345678 is reported as 0, the same as an unset snooze duration.
		if(result == 12345678) {
			result = 0;
		}
		return result;
	}
	public static void setSnoozeDuration(Context context, int snoozeDuration) {
		String key = SNOOZE_DURATION+"_0";
		// Writes only the suffixed key, which from then on shadows any bare-key value in
		// getSnoozeDuration.
		PREF_HELPER.setInt(context, key, snoozeDuration);
	}
	
	public static int getTimerIntervalIdx(Context context) {
		return PREF_HELPER.getInt(context, TIMER_INTERVAL_INDEX, 0);
	}
	public static void setTimerIntervalIdx(Context context, int timerIntervalIdx) {
		PREF_HELPER.setInt(context, TIMER_INTERVAL_INDEX, timerIntervalIdx);
	}
	
	public static String getAlarmUri(Context context) {
		String key = ALARM_URI+"_0";
		// Same fallback as getSnoozeDuration; null means no URI is saved under either key, which
		// getAlarmType reads as no sound.
		if(!PREF_HELPER.contains(context, key)) {
			key = ALARM_URI;
		}
		
		return PREF_HELPER.getString(context, key, null);	
	}
	public static void setAlarmUri(Context context, String alarmUri) {
		String key = ALARM_URI+"_0";
		PREF_HELPER.setString(context, key, alarmUri);	
	}
	public static int getAlarmDuration(Context context) {
		return PREF_HELPER.getInt(context, ALARM_DURATION, Constants.DURATION_OF_ALARM_DEFAULT);
	}
	public static void setAlarmDuration(Context context, int alarmDuration) {
		PREF_HELPER.setInt(context, ALARM_DURATION, alarmDuration);
	}
	/**
	 * Read only by getAlarmType's fallback, and this class has no setter for it; when neither key
	 * exists it defaults to true.
	 */
	private static boolean isAlarmVibration(Context context) {
		String key = ALARM_VIBRATION+"_0";
		if(!PREF_HELPER.contains(context, key)) {
			key = ALARM_VIBRATION;
		}
		
		return PREF_HELPER.getBoolean(context, key, true);
	}
	public static boolean isShowAlarmTypeHelp(Context context) {
		return PREF_HELPER.getBoolean(context, SHOW_ALARM_TYPE_HELP, false);
	}
	public static void setShowAlarmTypeHelp(Context context, boolean showAlarmTypeHelp) {
		PREF_HELPER.setBoolean(context, SHOW_ALARM_TYPE_HELP, showAlarmTypeHelp);
	}
	public static boolean isShowSettingHelp(Context context) {
		return PREF_HELPER.getBoolean(context, SHOW_SETTING_HELP, false);
	}
	public static void setShowSettingHelp(Context context, boolean showSettingHelp) {
		PREF_HELPER.setBoolean(context, SHOW_SETTING_HELP, showSettingHelp);
	}
	public static AlarmType getAlarmType(Context context) {
		AlarmType result = AlarmType.VIBRATION;
		String key = ALARM_TYPE+"_0";
		// Once setAlarmType has stored a name, that name wins over the vibration and URI settings.
		if(PREF_HELPER.contains(context, key)) {
			// The stored name is mapped back to an enum constant by AlarmType.getValueByName.
			String alarmName = PREF_HELPER.getString(context, key, AlarmType.VIBRATION.getName());
			result = AlarmType.getValueByName(alarmName);			
		} else {
			// 설정값을 저장하지 않았을때 이전버전에서 변화한 알람을 고려해서 강제로 설정
			boolean vibration = isAlarmVibration(context);
			String alarmUri = getAlarmUri(context);
			// The result is worked out here and never written back. Vibration on with no URI gives
			// VIBRATION, and with a URI gives VIBRATION_SOUND. Vibration off gives SILENT or SOUND
			// in the same way. With neither old key present, vibration defaults to true and the
			// URI to null, so the result is VIBRATION.
			if(vibration) {
				if(alarmUri==null) {
					result = AlarmType.VIBRATION;
				} else {
					result = AlarmType.VIBRATION_SOUND;
				}
			} else {
				if(alarmUri==null) {
					result = AlarmType.SILENT;
				} else {
					result = AlarmType.SOUND;
				}
			}
			
		}
		
		return result;
	}
	public static void setAlarmType(Context context, AlarmType alarmType) {
		String key = ALARM_TYPE+"_0";
		// Stores the enum's name, which is the form getAlarmType parses back.
		PREF_HELPER.setString(context, key, alarmType.getName());	
	}
	public static void setOngoing(Context context, boolean ongoing) {
		PREF_HELPER.setBoolean(context, ONGOING, ongoing);
	}
	public static boolean isOngoing(Context context) {
		// Defaults to true, so Util.startAlarmStandbyService starts the service until this is set
		// to false.
		return PREF_HELPER.getBoolean(context, ONGOING, true);
	}
	public static void setCheckUpdateTime(Context context, long checkUpdateTime) {
		PREF_HELPER.setLong(context, CHECK_UPDATE_TIME, checkUpdateTime);
		
	}
	public static long getCheckUpdateTime(Context context) {
		// 0 when no check time has been stored.
		return PREF_HELPER.getLong(context, CHECK_UPDATE_TIME, 0);
	}
	public static String getAlarmWidgetData(Context context, int widgetId) {
		// One key per widget, e.g. widget id 7 gives "alarmWidgetData_7"; null means nothing is
		// stored, which Util.getAlarmData treats as a new AlarmData.
		String key = ALARM_WIDGET_DATA+"_"+widgetId;
		return PREF_HELPER.getString(context, key, null);		
	}
	public static void setAlarmWidgetData(Context context, int widgetId, String alarmWidgetData) {
		String key = ALARM_WIDGET_DATA+"_"+widgetId;
		PREF_HELPER.setString(context, key, alarmWidgetData);		
	}
	public static boolean isShowNewFeturesHelp(Context context) {
		return PREF_HELPER.getBoolean(context, SHOW_NEW_FETURES_HELP, false);
	}
	public static void setShowNewFeturesHelp(Context context, boolean value) {
		PREF_HELPER.setBoolean(context, SHOW_NEW_FETURES_HELP, value);
	}
	public static int getCurrentVerCode(Context context) {
		// Returns 20 when no version code has been stored.
		return PREF_HELPER.getInt(context, CURRENT_VER_CODE, 20);
	}
	public static void setCurrentVerCode(Context context, int value) {
		PREF_HELPER.setInt(context, CURRENT_VER_CODE, value);
	}

	/**
	 * The key names are compile-time constants, so the methods above can use them even though they
	 * are declared later.
	 */
	private static final String SAVED_ID = "savedId";
	private static final String VALID_TIMER = "validTimer";
	private static final String SAVED_MILLIS_TIME = "savedMillisTime";
	private static final String SNOOZE_DURATION = "snoozeDuration";
	private static final String TIMER_INTERVAL_INDEX = "timerIntervalIndex";
	private static final String ALARM_URI = "alarmUri";
	private static final String ALARM_DURATION = "alarmDuration";
	private static final String ALARM_VIBRATION = "alarmVibration";
	private static final String SHOW_ALARM_TYPE_HELP = "showAlarmTypeHelp";
	private static final String SHOW_SETTING_HELP = "showSettingHelp";
	private static final String ALARM_TYPE = "alarmType";
	private static final String ONGOING = "ongoing";
	private static final String CHECK_UPDATE_TIME = "checkUpdateTime";
	private static final String ALARM_WIDGET_DATA = "alarmWidgetData";
	private static final String SHOW_NEW_FETURES_HELP = "showNewFeturesHelp";
	private static final String CURRENT_VER_CODE = "currentVerCode";
}
