/*
 * Turns system and app broadcasts into service starts. On START_ALARM it acquires a CPU wake lock,
 * rebuilds the firing alarm's AlarmData from preferences and passes it to AlarmService as a
 * parcelable extra. On boot completion it starts AlarmStandbyService with no action.
 */
package com.vellatro.android.timeralarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vellatro.android.timeralarm.Constants.ACTION;
import com.vellatro.android.timeralarm.Constants.EXTRA;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Constants.LOG.i("action=" + action);

        if (ACTION.START_ALARM.equals(action)) {
            int id = intent.getIntExtra(EXTRA.ID, 0);
            Constants.LOG.i("id=" + id);

            AlarmWakeLock.acquireCpuWakeLock(context);

            long savedTime = SharedPreferencesManager.getSavedMillisTime(context);
            // A saved time of 0 is replaced with the current time, so the alarm data always
            // carries a non-zero time.
            if (savedTime == 0) {
                Calendar calendar = Calendar.getInstance();
                savedTime = calendar.getTimeInMillis();
            }

            AlarmData alarmData = null;

            // The app's own alarm takes its type, URI and snooze from separate preferences, with
            // secTimer 0. Any other id is read from its stored JSON string.
            if (id == Constants.APP_ALARM_ID) {
                AlarmType alarmType = SharedPreferencesManager.getAlarmType(context);
                String alarmUriString = SharedPreferencesManager.getAlarmUri(context);
                int snoozeDuration = SharedPreferencesManager.getSnoozeDuration(context);
                alarmData = new AlarmData(id, 0, savedTime, alarmUriString, alarmType, snoozeDuration);
            } else {
                String data = SharedPreferencesManager.getAlarmWidgetData(context, id);
                // With no stored data, a default AlarmData for the id is used and the gap is
                // logged as an error.
                if (data == null) {
                    alarmData = new AlarmData(id);
                    Constants.LOG.e("data == null");
                } else {
                    alarmData = AlarmData.getInstance(data);
                }
                // The stored time overrides whatever millisTime the JSON held.
                alarmData.setMillisTime(savedTime);
            }

            Constants.LOG.i(alarmData);

            Intent alarmServiceIntent = new Intent(context, AlarmService.class);
            alarmServiceIntent.setAction(ACTION.START_ALARM);
            alarmServiceIntent.putExtra(EXTRA.ALARM_DATA, alarmData);

            context.startService(alarmServiceIntent);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Intent i = new Intent(context, AlarmStandbyService.class);

            context.startService(i);
        }
    }
}
