/*
 * Schedules and cancels the one exact wake-up alarm that broadcasts START_ALARM with an alarm id,
 * and records in SharedPreferencesManager whether a timer is valid. setAlarm also saves the id and
 * trigger time; setAlarmWithoutSave only schedules.
 */
package com.vellatro.android.timeralarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.vellatro.android.timeralarm.Constants.ACTION;
import com.vellatro.android.timeralarm.Constants.EXTRA;

public class AlarmSetManager {

    public static void setAlarmAfter(final Context context, final int id, final int min) {
        // Util.getMillisAfter turns min into the wall-clock time that RTC_WAKEUP expects.
        long millis = Util.getMillisAfter(min);
        setAlarm(context, id, millis);
    }

    public static void setAlarm(final Context context, int id, long millis) {
        setAlarmWithoutSave(context, id, millis);
        SharedPreferencesManager.setSavedId(context, id);
        SharedPreferencesManager.setSavedMillisTime(context, millis);
    }

    public static void setAlarmWithoutSave(final Context context, int id, long millis) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentAlarm = new Intent(ACTION.START_ALARM);
        intentAlarm.putExtra(EXTRA.ID, id);
        // Request code 0, the same action and FLAG_UPDATE_CURRENT mean a new call replaces any
        // earlier pending alarm and its id extra.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        // From API 23, setExactAndAllowWhileIdle fires even in Doze. From API 19, setExact is
        // needed because plain set became inexact.
        if (Build.VERSION.SDK_INT >= 23) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millis, operation);
        } else if (Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC_WAKEUP, millis, operation);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, millis, operation);
        }
        SharedPreferencesManager.setValidTimer(context, true);

    }

    public static void cancelAlarm(final Context context, int id) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentAlarm = new Intent(ACTION.START_ALARM);
        // PendingIntent matching ignores extras, so this intent without an id matches the one made
        // by setAlarmWithoutSave.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);
        SharedPreferencesManager.setValidTimer(context, false);
    }
}
