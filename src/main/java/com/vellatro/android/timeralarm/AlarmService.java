/*
 * Runs a ringing alarm as a started service. A START_ALARM intent with alarm data posts a
 * notification, plays a looping sound on the alarm stream and/or vibrates, opens the alarm screen,
 * broadcasts ALARM_STARTED and arms a timeout message. The alarm ends through stopSelf, which is
 * called on a STOP_ALARM or ALARM_RESET broadcast, an incoming call, or the timeout. onDestroy
 * then removes the notification, sound and vibration and broadcasts ALARM_STOPPED. The alarmData
 * field is shared by all these paths, and a CPU wake lock is held from onCreate to onDestroy.
 */
package com.vellatro.android.timeralarm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.vellatro.android.timeralarm.Constants.ACTION;
import com.vellatro.android.timeralarm.Constants.ALARM_MANAGER;
import com.vellatro.android.timeralarm.Constants.EXTRA;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class AlarmService extends Service {
    /**
     * Pattern for Vibrator.vibrate: wait 1000 ms, then vibrate 500 ms. With repeat index 0 it
     * loops from the start until cancel is called.
     */
    private static final long[] VIBRATOR_PATTERN = {1000, 500};
    private static final TimerAlarmApplication application = TimerAlarmApplication.getInstance();
    /**
     * The what code of the timeout message; enableStopAlarm and onDestroy remove pending messages
     * by this code.
     */
    private static final int HANDLER_MSG_FINISH_ALARM = 1000;

    private AlarmServiceHandler alarmServiceHandler;
    private AlarmPlayer alarmPlayer;
    private Vibrator vibrator;
    /**
     * The alarm that is ringing. Its id keys the notification, the widget updates and the
     * started/stopped broadcasts, so it must stay the same between starting and stopping one
     * alarm.
     */
    private AlarmData alarmData;
    private AudioManager audioManager;

    private TelephonyManager telephonyManager;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it only reacts while this service
     * exists.
     */
    private final BroadcastReceiver innerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Constants.LOG.i("action : " + action);

            // ACTION_STOP_ALARMが飛んできた場合
            if (ACTION.STOP_ALARM.equals(action)) {
                // アラームを停止する。
                AlarmService.this.stopSelf();

                // ACTION_SCREEN_ONが飛んできた場合
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // ACTION_SCREEN_OFFが飛んできた場合
            } else if (Intent.ACTION_SCREEN_OFF.equals(action) && alarmData != null) {
                // 設定値を読む。
                int selectedSnoozeDuration = SharedPreferencesManager
                        .getSnoozeDuration(getApplicationContext());
                Constants.LOG.i("selectedSnoozeDuration : " + selectedSnoozeDuration);
                // Passes the ringing alarm's id and the saved snooze duration to
                // AlarmStandbyService as a RESET_ALARM request; this branch itself does not stop
                // the alarm.
                Intent intentStandby = new Intent(context, AlarmStandbyService.class);
                intentStandby.setAction(ACTION.RESET_ALARM);
                // alarmData is assigned only by a START_ALARM with alarm data; until then a
                // screen-off broadcast is ignored.
                intentStandby.putExtra(EXTRA.ID, alarmData.getId());
                intentStandby.putExtra(EXTRA.SNOOZE_DURATION,
                        selectedSnoozeDuration);
                intentStandby.putExtra(EXTRA.ALARM_MANAGER,
                        ALARM_MANAGER.APP);
                AlarmService.this.startService(intentStandby);

                // ACTION_ALARM_RESETが飛んできた場合
            } else if (ACTION.ALARM_RESET.equals(action)) {
                // アラームを停止する。
                AlarmService.this.stopSelf();
            }
        }
    };

    /**
     * PhoneStateListener
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Constants.LOG.i(AlarmService.class, "onCallStateChanged", "state : " + state);

            // Only a ringing incoming call stops the alarm; other call states leave it running.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:        // 着信中
                    AlarmService.this.stopSelf();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Each resource obtained here is given back in onDestroy: the wake lock, the receiver, the
        // call-state listener and the handler's pending message.
        super.onCreate();

        // CPUをアクティブなままにさせる。
        AlarmWakeLock.acquireCpuWakeLock(this);

        // Intent受信設定
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION.STOP_ALARM);
        intentFilter.addAction(ACTION.ALARM_RESET);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(innerReceiver, intentFilter);

        // TelephonyManager
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Call state changes reach phoneStateListener until onDestroy passes LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
        }

        // Vibrator Manager
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // AudioManager
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Handler
        alarmServiceHandler = new AlarmServiceHandler(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // alarmData changes only when a new alarm starts, after the ringing one (if any) is
            // stopped under its own id. The stop paths use the alarm that rings.
            AlarmData startAlarmData = intent.getParcelableExtra(EXTRA.ALARM_DATA);
            Constants.LOG.i("action=" + action + "/alarmData=" + startAlarmData);
            // Intents with another action or without alarm data change nothing, but the service
            // stays started.
            if (ACTION.START_ALARM.equals(action) && startAlarmData != null) {
                if (alarmData != null) {
                    // Ends the previous alarm under its own id before the field is overwritten, so
                    // its notification and widget are reset.
                    stopAlarm();
                }
                alarmData = startAlarmData;
                // アラームを開始する。
                startAlarm();
            }
        }

        // サービスが途中で強制終了された場合は、サービスを再起動しない。
        return START_NOT_STICKY;
    }

    /**
     * Stops the ringing alarm, stops listening, and drops the pending timeout so no FINISH_ALARM
     * is broadcast after destruction. The wake lock is released last.
     */
    @Override
    public void onDestroy() {
        // stopAlarm reads alarmData, so it runs only if a START_ALARM with alarm data came.
        super.onDestroy();

        // アラームを停止する。
        if (alarmData != null) {
            stopAlarm();
        }

        // リスナーを登録解除する。
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        // Intentの受信を解除する。
        unregisterReceiver(innerReceiver);

        // アラーム停止有効化メッセージを削除する。
        alarmServiceHandler.removeMessages(HANDLER_MSG_FINISH_ALARM);

        // CPUアクティブ保持を解除する。
        AlarmWakeLock.releaseCpuLock();
    }

    /**
     * アラームが停止できるようにする。
     */
    private void enableStopAlarm() {
        // arg1 carries the alarm id, so the handler can report which alarm timed out without
        // reading the service field.
        // A new alarm replaces the timeout of the one it stopped.
        alarmServiceHandler.removeMessages(HANDLER_MSG_FINISH_ALARM);
        // The message is targeted at alarmServiceHandler, so handleMessage receives it.
        Message msg = Message.obtain(alarmServiceHandler, HANDLER_MSG_FINISH_ALARM);
        msg.arg1 = alarmData.getId();

        int alarmDuration = SharedPreferencesManager.getAlarmDuration(this);

        // The duration is in seconds. For example, a saved 60 schedules the FINISH_ALARM timeout
        // 60000 ms after the alarm starts.
        alarmServiceHandler.sendMessageDelayed(msg, alarmDuration * 1000);
    }

    /**
     * アラームが開始します。
     */
    private void startAlarm() {
        // アラームを停止する。
        stopAlarm();

        // 有効なアラームが存在しない状態にする。
        SharedPreferencesManager.setValidTimer(this, false);

        // ステータスバーに通知する
        showNotification();

        // アラーム音を鳴らす。
        if (alarmData.getAlarmType() == AlarmType.SOUND
                || alarmData.getAlarmType() == AlarmType.VIBRATION_SOUND) {
            // A missing URI skips the sound. A VIBRATION_SOUND alarm still vibrates below, while a
            // SOUND-only alarm then has only the notification and the screen.
            if (alarmData.getAlarmUriString() != null) {
                Uri alarmUri = Uri.parse(alarmData.getAlarmUriString());
                if (alarmUri != null) {
                    startAlarmSound(alarmUri);
                }
            }
        }

        // For VIBRATION_SOUND, vibration runs alongside the sound. A sound error also starts
        // vibration, through the player's error callback.
        if (alarmData.getAlarmType() == AlarmType.VIBRATION
                || alarmData.getAlarmType() == AlarmType.VIBRATION_SOUND) {
            startAlarmVibrator();
        }

        // アラームが停止できるようにする。
        enableStopAlarm();

        // アラーム画面を起動する
        Intent intentAlarmActivity = new Intent(ACTION.ALARM_ACTIVITY);
        intentAlarmActivity.putExtra(EXTRA.ALARM_DATA, alarmData);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP brings an
        // existing instance of the alarm screen in the task to the top with this intent, instead
        // of stacking another.
        intentAlarmActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentAlarmActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intentAlarmActivity);

        // アラームが開始したことをブロードキャストする
        Intent intentAlarmStarted = new Intent(ACTION.ALARM_STARTED);
        // Receivers learn which alarm started from the id extra.
        intentAlarmStarted.putExtra(EXTRA.ID, alarmData.getId());
        sendBroadcast(intentAlarmStarted);

        // ウィジェットを更新する。
        if (alarmData.getId() != Constants.APP_ALARM_ID) {
            // Alarms with APP_ALARM_ID skip the widget; for any other id, the matching widget is
            // shown as ringing.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            AlarmWidgetProvider1X1.updateWidgetRining(this, appWidgetManager, alarmData.getId());
        }
    }

    /**
     * アラームを停止します。
     */
    private void stopAlarm() {
        // アラーム通知を削除します。
        cancelNotification();

        // アラームを停止します。
        stopAlarmSound();

        // アラームを停止します。
        stopAlarmVibrator();

        // アラームが停止したことをブロードキャストします。
        Intent intentAlarmStopped = new Intent(ACTION.ALARM_STOPPED);
        // Sent with the current alarm's id. This also happens when startAlarm calls this method
        // for a new alarm, so ALARM_STOPPED precedes ALARM_STARTED for the same id.
        intentAlarmStopped.putExtra(EXTRA.ID, alarmData.getId());
        sendBroadcast(intentAlarmStopped);

        // ウイジェットを初期状態に戻す。
        if (alarmData.getId() != Constants.APP_ALARM_ID) {
            // Restores the widget that startAlarm changed with updateWidgetRining.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            AlarmWidgetProvider1X1.defaultWidget(this, appWidgetManager, alarmData.getId());
        }
    }

    /**
     * アラーム音を鳴らします。
     */
    private void startAlarmSound(Uri uri) {
        // 現在のアラーム音量を設定し直します。
        int maxVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
        // Reads the alarm stream's current volume and writes the same value back with no flags.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, 0);

        // アラーム音を再生します。
        alarmPlayer = new AlarmPlayer(this, new AlarmPlayer.OnErrorPlayAlarmSoundListener() {
            @Override
            public void onErrorPlayAlarmSound(String errorMessage) {
                Constants.LOG
                        .e(AlarmService.class, "onErrorPlayAlarmSound", errorMessage);
                // Runs on a player failure. The player is stopped and released, and the field is
                // cleared so stopAlarmSound skips it. Vibration then replaces the sound.
                alarmPlayer.stop();
                alarmPlayer = null;
                startAlarmVibrator();
            }
        });
        // play sets the source, the alarm stream and looping, so the sound repeats until
        // stopAlarmSound.
        alarmPlayer.play(uri);
    }

    /**
     * アラーム音を停止します。
     */
    private void stopAlarmSound() {
        if (alarmPlayer != null) {
            alarmPlayer.stop();
            alarmPlayer = null;
        }
    }

    /**
     * バイブレータを動かします。
     */
    private void startAlarmVibrator() {
        // Cancels any running pattern first, so a second call (from startAlarm and then from the
        // sound error callback) restarts the pattern.
        stopAlarmVibrator();
        vibrator.vibrate(VIBRATOR_PATTERN, 0);
    }

    /**
     * バイブレータを停止します。
     */
    private void stopAlarmVibrator() {
        vibrator.cancel();
    }

    /**
     * 通知します。
     */
    private void showNotification() {
        // アラーム画面を開くIntent
        Intent alarmActivityIntent = new Intent(ACTION.ALARM_ACTIVITY);
        // Tapping the notification reopens the alarm screen with the same alarm data.
        alarmActivityIntent.putExtra(EXTRA.ALARM_DATA, alarmData);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each alarm.
        PendingIntent alarmActivityPendingIntent = PendingIntent.getActivity(this, 0,
                alarmActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // アラームを停止するIntent
        // これは現在のところ通知のdeleteIntentでしか使用されていない。
        Intent stopActivityIntent = new Intent(ACTION.STOP_ALARM);
        stopActivityIntent.putExtra(EXTRA.TOAST, true);
        stopActivityIntent.putExtra(EXTRA.ALARM_MANAGER,
                ALARM_MANAGER.NOTIFICATION);
        // Dismissing the notification broadcasts STOP_ALARM, which innerReceiver turns into
        // stopSelf.
        PendingIntent stopActivityPendingIntent = PendingIntent.getBroadcast(this, 0,
                stopActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // ステータスバーにアラームが動作していることを通知する。
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.notify_white);
        builder.setTicker(getString(R.string.notification_tickerText));
        builder.setContentTitle(getString(R.string.notification_contentTitle));
        builder.setContentText(getString(R.string.notification_contentText));
        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        builder.setContentIntent(alarmActivityPendingIntent);
        builder.setDeleteIntent(stopActivityPendingIntent);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The alarm id is the notification id, so cancelNotification removes this notification as
        // long as alarmData is unchanged.
        nm.notify(alarmData.getId(), builder.build());
    }

    /**
     * 通知を削除します。
     */
    private void cancelNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(alarmData.getId());
    }

    //////////////////////////////////////////////////////////////
    // 子クラス
    //////////////////////////////////////////////////////////////

    /**
     * AlarmPlayer
     */
    private static class AlarmPlayer extends MediaPlayer implements
            MediaPlayer.OnErrorListener {

        private Context context;

        private OnErrorPlayAlarmSoundListener onErrorPlayAlarmSoundListener;

        public AlarmPlayer(Context context,
                           OnErrorPlayAlarmSoundListener onErrorPlayAlarmSoundListener) {
            this.context = context;
            this.onErrorPlayAlarmSoundListener = onErrorPlayAlarmSoundListener;
            // Registering itself routes playback errors to onError, which forwards them to the
            // listener.
            setOnErrorListener(this);
        }

        /**
         * @see android.media.MediaPlayer#setDataSource(android.content.Context, android.net.Uri)
         */
        @Override
        public void setDataSource(Context context, Uri uri) throws IOException {
            // Setup failures are reported to the listener instead of being thrown. The listener in
            // AlarmService releases the player, so later steps of play may then throw; play's
            // catch logs those.
            try {
                super.setDataSource(context, uri);

            } catch (IllegalArgumentException e) {
                onErrorPlayAlarmSoundListener.onErrorPlayAlarmSound("setDataSource()"
                        + " " + e.toString());

            } catch (SecurityException e) {
                onErrorPlayAlarmSoundListener.onErrorPlayAlarmSound("setDataSource()"
                        + " " + e.toString());

            } catch (IllegalStateException e) {
                onErrorPlayAlarmSoundListener.onErrorPlayAlarmSound("setDataSource()"
                        + " " + e.toString());

            } catch (IOException e) {
                onErrorPlayAlarmSoundListener.onErrorPlayAlarmSound("setDataSource()"
                        + " " + e.toString());
            }
        }

        /**
         * @see android.media.MediaPlayer#prepare()
         */
        @Override
        public void prepare() {
            try {
                super.prepare();

            } catch (IllegalStateException e) {
                onErrorPlayAlarmSoundListener.onErrorPlayAlarmSound("prepare()" + " "
                        + e.toString());

            } catch (IOException e) {
                onErrorPlayAlarmSoundListener.onErrorPlayAlarmSound("prepare()" + " "
                        + e.toString());
            }
        }

        /**
         * @see android.media.MediaPlayer#stop()
         */
        @Override
        public void stop() {
            // stop throws IllegalStateException in states where stopping is not allowed. The
            // exception is logged and release still runs, so each call frees the player.
            try {
                super.stop();

            } catch (IllegalStateException e) {
                Constants.LOG.e(e.toString());
            }

            release();
        }

        /**
         * The order matters: the stream type and looping are set before prepare, and start comes
         * only after prepare.
         */
        public void play(Uri uri) {
            try {
                setDataSource(context, uri);
                setAudioStreamType(AudioManager.STREAM_ALARM);
                setLooping(true);
                prepare();
                start();
            } catch (Exception e) {
                // Any exception from these steps is logged and not rethrown, so the alarm
                // continues without sound unless the error listener started vibration.
                Constants.LOG.e(e.toString());
            }
        }

        /**
         * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer,
         * int, int)
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // エラーコード
            String errorMessage = String.format("onError() what=%d, extra=%d", what,
                    extra);
            // Errors during playback reach the same listener as setup errors.
            onErrorPlayAlarmSoundListener.onErrorPlayAlarmSound(errorMessage);

            // trueを返した場合、再生の完了は呼び出されない
            return true;
        }

        //////////////////////////////////////////////////////////////
        // 子クラス
        //////////////////////////////////////////////////////////////

        public interface OnErrorPlayAlarmSoundListener {
            /**
             * アラーム音再生でのエラー
             */
            void onErrorPlayAlarmSound(String errorMessage);
        }
    }

    /**
     * Handler
     */
    static class AlarmServiceHandler extends Handler {
        /**
         * Held weakly so a queued timeout message does not keep a destroyed service in memory.
         */
        private final WeakReference<AlarmService> alarmServiceWeak;

        public AlarmServiceHandler(AlarmService alarmService) {
            alarmServiceWeak = new WeakReference<>(alarmService);
        }

        /**
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            AlarmService alarmService = alarmServiceWeak.get();

            Constants.LOG.i(AlarmService.class, "handleMessage", "msg.what : " + msg.what);
            Constants.LOG.i(AlarmService.class, "handleMessage", "msg.arg1 : " + msg.arg1);

            switch (msg.what) {
                case HANDLER_MSG_FINISH_ALARM:
                    // タイムアウト（アラームを停止する。）
                    Intent intent = new Intent(ACTION.FINISH_ALARM);
                    // The id comes from arg1, which enableStopAlarm set to the alarm ringing when
                    // the timeout was armed.
                    intent.putExtra(EXTRA.ID, msg.arg1);
                    alarmService.sendBroadcast(intent);
                    // stopSelf leads to onDestroy, which stops the sound, vibration and
                    // notification.
                    alarmService.stopSelf();
                    break;

                default:
                    break;
            }
        }
    }
}
