/*
 * Decides whether a new timer may replace an existing one before it is set. When no valid timer is
 * saved, or the saved time has already passed, the SET_ALARM request goes straight to
 * AlarmStandbyService with the incoming id, alarm manager and timer extras. In that case the
 * activity finishes without showing any UI. Otherwise a dialog asks whether to cancel the existing
 * alarm: only OK sends the same request, and every exit path finishes the activity.
 */
package com.vellatro.android.timeralarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.vellatro.android.timeralarm.Constants.ACTION;
import com.vellatro.android.timeralarm.Constants.EXTRA;

import java.util.Calendar;

public class AlarmConfirmDialog extends Activity {

    private static final TimerAlarmApplication application = TimerAlarmApplication.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        // Missing extras give id 0, timer 0 and a null alarm manager, which are passed on
        // unchanged.
        final int id = intent.getIntExtra(EXTRA.ID, 0);
        final String alarmManager = intent.getStringExtra(EXTRA.ALARM_MANAGER);
        final int timer = intent.getIntExtra(EXTRA.MIN_TIMER, 0);

        Constants.LOG.d("action=" + action);
        Constants.LOG.d("id=" + id);
        Constants.LOG.d("alarmManager=" + alarmManager);
        Constants.LOG.d("timer=" + timer);

        final Intent sendIntent = new Intent(this, AlarmStandbyService.class);

        boolean validAlarm = SharedPreferencesManager.isValidTimer(this);
        long savedTime = SharedPreferencesManager.getSavedMillisTime(this);
        long now = Calendar.getInstance().getTimeInMillis();

        // For example, a saved time one minute before now counts as expired, so the new alarm is
        // set without asking.
        if (!validAlarm || (savedTime < now)) {
            sendIntent.setAction(ACTION.SET_ALARM);
            sendIntent.putExtra(EXTRA.ID, id);
            sendIntent.putExtra(EXTRA.ALARM_MANAGER, alarmManager);
            sendIntent.putExtra(EXTRA.MIN_TIMER, timer);
            startService(sendIntent);
            finish();
            return;
        }

        // Only logged; the dialog does not depend on which alarm is saved.
        int savedId = SharedPreferencesManager.getSavedId(this);
        Constants.LOG.d("savedId=" + savedId);

        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(android.R.string.dialog_alert_title);
        ab.setMessage(R.string.alarmConfirmDialog_cancelExistingAlarm);
        ab.setCancelable(true);
        ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendIntent.setAction(ACTION.SET_ALARM);
                sendIntent.putExtra(EXTRA.ID, id);
                sendIntent.putExtra(EXTRA.ALARM_MANAGER, alarmManager);
                sendIntent.putExtra(EXTRA.MIN_TIMER, timer);
                startService(sendIntent);
                AlarmConfirmDialog.this.finish();
            }
        });
        ab.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlarmConfirmDialog.this.finish();
            }
        });
        // The dialog is cancelable, so Back or a touch outside ends here and closes the activity
        // without setting anything.
        ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AlarmConfirmDialog.this.finish();
            }
        });
        ab.create().show();
    }
}
