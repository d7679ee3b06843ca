/*
 * Shows the ringing-alarm screen for one AlarmData passed in the launching intent, and lights and
 * unlocks the window while it rings. The stop, reset and snooze buttons and the Back key never
 * silence anything directly: they send broadcasts or start AlarmStandbyService. The inner receiver
 * then reacts to FINISH_ALARM, ALARM_RESET and ALARM_STOPPED broadcasts by hiding the buttons or
 * closing the screen. Stopping needs two presses within three seconds: the first sets
 * stopAlarmBTClicked, and the handler clears it after the delay. The stopAlarm field records that
 * ringing is over, so a later Back press closes the screen at once.
 */
package com.vellatro.android.timeralarm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.firebase.crash.FirebaseCrash;
import com.vellatro.android.timeralarm.Constants.ACTION;
import com.vellatro.android.timeralarm.Constants.ALARM_MANAGER;
import com.vellatro.android.timeralarm.Constants.EXTRA;

public class AlarmActivity extends Activity {

    private static final TimerAlarmApplication APP = TimerAlarmApplication.getInstance();

    /**
     * Message code the handler uses to end the double-press window.
     */
    private static final int HANDLER_MSG_STOP_ALARM_BT_CLICKED = 1000;
    /**
     * Delay in milliseconds passed to sendEmptyMessageDelayed, so a second press counts only
     * within 3000 ms (3 s) of the first.
     */
    private static final long STOP_ALARM_TIME_DURATION = 3 * 1000;

    /**
     * True once the alarm has ended, by button or by broadcast; onKeyDown then closes the screen
     * on the first Back press.
     */
    private boolean stopAlarm;
    private Button stopAlarmBT;
    private Button snoozeBT;
    /**
     * Set by the first stop or Back press and cleared by the handler after
     * STOP_ALARM_TIME_DURATION; while it is set, the next press really stops the alarm.
     */
    private boolean stopAlarmBTClicked;
    private AlarmData alarmData;

    /**
     * Runs on the main thread, so clearing the flag here never races with the click and key
     * handlers that set it.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLER_MSG_STOP_ALARM_BT_CLICKED:
                stopAlarmBTClicked = false;
                break;
            }
        }
    };

    private final BroadcastReceiver innerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Constants.LOG.i("action : " + action);
            if (ACTION.FINISH_ALARM.equals(action)) {
                alarmFinished();
            } else if (ACTION.ALARM_RESET.equals(action)) {
                // A true result closes the screen. A false or missing result (default false)
                // leaves the screen open with the buttons hidden, as for FINISH_ALARM and
                // ALARM_STOPPED.
                boolean result = intent.getBooleanExtra(EXTRA.RESULT, false);
                if (result) {
                    finish();
                } else {
                    alarmFinished();
                }
            } else if (ACTION.ALARM_STOPPED.equals(action)) {
                alarmFinished();
            }
        }
    };

    /**
     * Puts the screen in its ended state without closing it: buttons hidden, stopAlarm set, and
     * the lock-screen and screen-on window flags cleared so the device may sleep or lock again.
     */
    private void alarmFinished() {
        stopAlarmBT.setVisibility(View.INVISIBLE);
        if (snoozeBT.getVisibility() == View.VISIBLE) {
            snoozeBT.setVisibility(View.INVISIBLE);
        }
        stopAlarm = true;
        releaseUnLock();
    }

    /**
     * Broadcasts STOP_ALARM for this alarm's id, tagged with the app alarm manager, then drops the
     * window flags. withFinish also closes the screen, as the reset button and the Back key need.
     */
    private void stopAlarm(boolean withFinish) {
        Intent sendIntent = new Intent(ACTION.STOP_ALARM);
        sendIntent.putExtra(EXTRA.ID, this.alarmData.getId());
        sendIntent.putExtra(EXTRA.ALARM_MANAGER, ALARM_MANAGER.APP);
        sendBroadcast(sendIntent);

        releaseUnLock();
        if (withFinish) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        alarmData = intent.getParcelableExtra(EXTRA.ALARM_DATA);
        Constants.LOG.i("alarmData : " + alarmData);

        // Without alarm data there is nothing to show, so the user is sent to SetTimerActivity and
        // the problem is reported to Firebase Crash. onCreate then returns before the layout,
        // buttons and receiver exist.
        if (alarmData == null) {
            Intent startActivity = new Intent(this, SetTimerActivity.class);
            startActivity(startActivity);
            finish();
            FirebaseCrash.report(new IllegalArgumentException("alarmData is null"));
            return;
        }

        setContentView(R.layout.main);

        // The layout is shared with other screens; here the alarm content is shown and the
        // settings button hidden.
        findViewById(R.id.alarm_content).setVisibility(View.VISIBLE);
        findViewById(R.id.settingBT).setVisibility(View.INVISIBLE);

        setUnLock();

        // Hardware volume keys then adjust the alarm stream, but only when a sound will play: a
        // sound type with a non-null URI.
        if ((alarmData.getAlarmType() == AlarmType.SOUND || alarmData.getAlarmType() == AlarmType.VIBRATION_SOUND)
                && (alarmData.getAlarmUriString() != null)) {
            setVolumeControlStream(AudioManager.STREAM_ALARM);
        }

        stopAlarm = false;
        stopAlarmBTClicked = false;

        stopAlarmBT = (Button)findViewById(R.id.alarmActivity_stopAlarmBT);
        stopAlarmBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.LOG.d("stopAlarmBTClicked : " + stopAlarmBTClicked);
                // Second press inside the three-second window. For example, presses at 0 s and 2 s
                // stop the alarm, while a second press at 4 s only starts a new window. The screen
                // stays open in its ended state.
                if (stopAlarmBTClicked) {
                    stopAlarmBT.setVisibility(View.INVISIBLE);
                    if (snoozeBT.getVisibility() == View.VISIBLE) {
                        snoozeBT.setVisibility(View.INVISIBLE);
                    }
                    stopAlarm = true;
                    showToast(getResources().getString(R.string.toast_stopAlarm));
                    stopAlarm(false);

                } else {
                    stopAlarmBTClicked = true;
                    showToast(getResources().getString(R.string.toast_pressStopAlarm));
                    handler.sendEmptyMessageDelayed(HANDLER_MSG_STOP_ALARM_BT_CLICKED, STOP_ALARM_TIME_DURATION);
                }
            }
        });

        Button resetAlarmBT = (Button)findViewById(R.id.alarmActivity_resetAlarmBT);
        resetAlarmBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer setup screen is started in a new task, or brought to front with the
                // activities above it cleared, before this screen stops the alarm and finishes.
                Intent startActivity = new Intent(ACTION.SETTIMER_ACTIVITY);
                startActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startActivity);
                stopAlarm(true);
            }
        });

        int selectedSnoozeDuration = alarmData.getSnoozeDuration();
        Constants.LOG.i("selectedSnoozeDuration : " + selectedSnoozeDuration);

        snoozeBT = (Button)findViewById(R.id.alarmActivity_snoozeBT);
        // A duration of zero or less leaves the snooze button with its layout visibility and no
        // listener.
        if (selectedSnoozeDuration > 0) {
            snoozeBT.setVisibility(View.VISIBLE);
            snoozeBT.setText(getResources().getString(R.string.alarmActivity_snooze, selectedSnoozeDuration));
            snoozeBT.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Snooze is handed to AlarmStandbyService as RESET_ALARM with the chosen
                    // duration; this screen stays open until an ALARM_RESET broadcast reaches the
                    // inner receiver.
                    Intent sendIntent = new Intent(AlarmActivity.this, AlarmStandbyService.class);
                    sendIntent.setAction(ACTION.RESET_ALARM);
                    sendIntent.putExtra(EXTRA.ID, alarmData.getId());
                    sendIntent.putExtra(EXTRA.SNOOZE_DURATION, selectedSnoozeDuration);
                    sendIntent.putExtra(EXTRA.ALARM_MANAGER, ALARM_MANAGER.APP);
                    startService(sendIntent);
                }
            });
        }

        // Registered last, after every view field is set, because the receiver's handlers use
        // stopAlarmBT and snoozeBT.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION.FINISH_ALARM);
        intentFilter.addAction(ACTION.ALARM_RESET);
        intentFilter.addAction(ACTION.ALARM_STOPPED);
        registerReceiver(innerReceiver, intentFilter);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Constants.LOG.d("newConfig.orientation : " + newConfig.orientation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        releaseUnLock();
        if (innerReceiver != null) {
            // When onCreate returned early for missing alarm data, the receiver was never
            // registered; unregisterReceiver then throws IllegalArgumentException, which is
            // ignored here.
            try {
                unregisterReceiver(innerReceiver);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Unlock & Keep Screen Turn On
     */
    private void setUnLock() {
        // Lets the alarm show over the lock screen, dismiss the keyguard, turn the screen on and
        // keep it on while this window is visible.
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    /**
     * Unlock & Keep Screen Turn Off
     */
    private void releaseUnLock() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;

        // Back follows the same two-press rule as the stop button, but a confirming press also
        // finishes the activity. Once the alarm has ended, one press sends STOP_ALARM again and
        // closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (stopAlarm) {
                stopAlarm(true);
            } else {
                if (stopAlarmBTClicked) {
                    stopAlarm(true);
                } else {
                    stopAlarmBTClicked = true;
                    showToast(getResources().getString(R.string.toast_pressStopAlarm));
                    handler.sendEmptyMessageDelayed(HANDLER_MSG_STOP_ALARM_BT_CLICKED, STOP_ALARM_TIME_DURATION);
                }
            }
        } else {
            // Other keys get the default handling, and its result is returned.
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    private void showToast(String msg) {
        // Places the toast just below the title image, using the image's bottom edge in pixels as
        // the vertical offset from the top.
        int bottomOfTitleIV = findViewById(R.id.titleIV).getBottom();
        Constants.LOG.d("bottomOfTitleIV = " + bottomOfTitleIV);
        Util.showToast(getApplicationContext(), msg, Gravity.TOP, 0, bottomOfTitleIV);
    }
}
