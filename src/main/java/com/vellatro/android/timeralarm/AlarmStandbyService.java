/*
 * Runs as a foreground service that tracks at most one pending timer alarm in alarmStandbyData and
 * keeps an ongoing notification showing the time left. onCreate restores a saved alarm from
 * preferences. onStartCommand then applies set, snooze-reset or cancel intents and always ends in
 * refresh. refresh redraws the notification, and the widget when the alarm belongs to one, every
 * 500 ms through InnerHandler. It stops the service once no alarm is pending or its time has
 * passed. Screen-off broadcasts pause that loop and screen-on broadcasts resume it.
 */
package com.vellatro.android.timeralarm;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.vellatro.android.timeralarm.Constants.ACTION;
import com.vellatro.android.timeralarm.Constants.ALARM_MANAGER;
import com.vellatro.android.timeralarm.Constants.EXTRA;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class AlarmStandbyService extends Service{
    /**
     * The same id is passed to every startForeground call, so each tick replaces one notification
     * instead of adding new ones.
     */
    private static final int ONGOING_NOTI_ID = 1;
    private static final TimerAlarmApplication application = TimerAlarmApplication.getInstance();

    /**
     * The only message InnerHandler acts on; each refresh removes any queued copy before posting,
     * so at most one tick is pending.
     */
    private static final int HANDLER_MSG_UPDATE = 2000;
    private InnerHandler innerHandler;
    private InnerReceiver innerReceiver;
    private NotificationCompat.Builder ongoingNotificationBuilder;
    /**
     * A null value means no alarm is waiting, which makes the next refresh stop the service.
     */
    private AlarmStandbyData alarmStandbyData;


    /**
     * Snapshot of one pending alarm: the due time in epoch milliseconds, the alarm id, and the
     * source tag passed to analytics events. The id is APP_ALARM_ID for the app itself; any other
     * id is treated as a widget id.
     */
    static class AlarmStandbyData {
        long time;
        int alarmId;
        String alarmManager;

        @Override
        public String toString(){
            String str = "";

            str += "time=" + this.time + ",";
            str += "alarmId=" + this.alarmId + ",";
            str += "alarmManager=" + this.alarmManager + ",";

            return str;
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Constants.LOG.v();

        // innerHandler must exist before initOngoingNotificationBuilder, which calls pauseRefresh
        // and so uses the handler.
        innerHandler = new InnerHandler(this);
        innerReceiver = new InnerReceiver(this);
        // The receiver toggles the refresh loop on screen on and off, and onDestroy unregisters
        // it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(innerReceiver, intentFilter);
        // The saved alarm is restored before any start command arrives, so a restarted service
        // resumes its countdown.
        initAlarmStandbyData();

        initOngoingNotificationBuilder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Constants.LOG.v();

        // A sticky restart delivers a null intent. Only refresh then runs, using the state
        // restored in onCreate.
        if(intent != null){
            String action = intent.getAction();
            // A missing id extra becomes 0.
            int id = intent.getIntExtra(EXTRA.ID, 0);
            String alarmManager = intent.getStringExtra(EXTRA.ALARM_MANAGER);

            Constants.LOG.i("action=" + action);
            if(ACTION.SET_ALARM.equals(action)){
                int timer = intent.getIntExtra(EXTRA.MIN_TIMER, 0);

                // A new alarm replaces any pending one. If the replaced alarm belonged to a
                // widget, that widget is reset through defaultWidget.
                if(alarmStandbyData != null){
                    Util.showToast(this, R.string.toast_cancelExistingAlarm);
                    if(alarmStandbyData.alarmId != Constants.APP_ALARM_ID){
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                        AlarmWidgetProvider1X1.defaultWidget(this, appWidgetManager, alarmStandbyData.alarmId);
                    }
                }

                AlarmStandbyData newAlarmStandbyData = new AlarmStandbyData();
                newAlarmStandbyData.alarmId = id;
                newAlarmStandbyData.time = Util.getMillisAfter(timer);
                newAlarmStandbyData.alarmManager = alarmManager;
                setAlarmStandbyData(newAlarmStandbyData);
                AlarmSetManager.setAlarm(this, newAlarmStandbyData.alarmId, newAlarmStandbyData.time);
                Util.showToast(this, String.format(getString(R.string.toast_setAlarm), timer));

                // alarmStandbyData already holds the new alarm here, so the event carries the new
                // source tag.
                application.logEvent(new FirebaseAnalyticsCustom.AlarmEventBuilder(FirebaseAnalyticsCustom.Event.ALARM_SET, alarmStandbyData.alarmManager));

            }else if(ACTION.RESET_ALARM.equals(action)){
                int snoozeDuration = intent.getIntExtra(EXTRA.SNOOZE_DURATION, 0);
                Constants.LOG.i("snoozeDuration=" + snoozeDuration);

                // ALARM_RESET is always broadcast with the id. RESULT is set true only when a
                // snooze was scheduled; with a duration of 0 nothing is rescheduled and the
                // standby data stays as it was.
                Intent sendIntent = new Intent(ACTION.ALARM_RESET);
                if(snoozeDuration > 0){
                    AlarmStandbyData newAlarmStandbyData = new AlarmStandbyData();
                    newAlarmStandbyData.alarmId = id;
                    newAlarmStandbyData.time = Util.getMillisAfter(snoozeDuration);
                    newAlarmStandbyData.alarmManager = alarmManager;
                    setAlarmStandbyData(newAlarmStandbyData);
                    AlarmSetManager.setAlarm(this, newAlarmStandbyData.alarmId, newAlarmStandbyData.time);

                    sendIntent.putExtra(EXTRA.RESULT, true);

                    application.logEvent(new FirebaseAnalyticsCustom.AlarmEventBuilder(FirebaseAnalyticsCustom.Event.ALARM_RESET, alarmStandbyData.alarmManager));
                }
                sendIntent.putExtra(EXTRA.ID, id);
                sendBroadcast(sendIntent);

            }else if(ACTION.CANCEL_ALARM.equals(action)){
                // Does nothing when no alarm is pending. The system alarm is cancelled by the
                // intent's id, not by the stored alarm id.
                if(alarmStandbyData != null){

                    if(alarmStandbyData.alarmId != Constants.APP_ALARM_ID){
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                        AlarmWidgetProvider1X1.defaultWidget(this, appWidgetManager, alarmStandbyData.alarmId);
                    }

                    application.logEvent(new FirebaseAnalyticsCustom.AlarmEventBuilder(FirebaseAnalyticsCustom.Event.ALARM_CANCEL, alarmStandbyData.alarmManager));

                    // Clearing the data makes the refresh below stop the service.
                    setAlarmStandbyData(null);
                    AlarmSetManager.cancelAlarm(this, id);
                    Util.showToast(this, R.string.toast_cancelAlarm);
                }
            }
        }
        // Runs for every start, including a null intent or an unknown action, so the notification
        // and service lifetime always match the current data.
        refresh();

        // START_STICKY has the system recreate the service after it is killed; onCreate then
        // restores the alarm from preferences.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy(){
        Constants.LOG.i("");
        super.onDestroy();

        unregisterReceiver(innerReceiver);
    }

    private void initAlarmStandbyData() {
        // restore a valid alarm saved in preferences; fire it now if its time has already passed
        boolean validAlarm = SharedPreferencesManager.isValidTimer(this);
        if (validAlarm == true) {
            int savedId = SharedPreferencesManager.getSavedId(this);
            long savedTime = SharedPreferencesManager.getSavedMillisTime(this);
            long now = Calendar.getInstance().getTimeInMillis();
            // Example: an alarm saved for 10 s from now is re-armed for its saved time and
            // tracked. One saved for 10 s ago is fired at once and never stored, so refresh stops
            // the service.
            if (savedTime >= now) {
                Constants.LOG.i("Start alarm saved time");
                AlarmSetManager.setAlarmWithoutSave(this, savedId, savedTime);

                AlarmStandbyData alarmStandbyData = new AlarmStandbyData();
                alarmStandbyData.alarmId = savedId;
                alarmStandbyData.time = savedTime;
                // The source tag is not read back from preferences here. It is derived from the id
                // instead.
                if(savedId == Constants.APP_ALARM_ID){
                    alarmStandbyData.alarmManager = ALARM_MANAGER.APP;
                }else{
                    alarmStandbyData.alarmManager = ALARM_MANAGER.WIDGET_1X1;
                }

                setAlarmStandbyData(alarmStandbyData);
            } else {
                Constants.LOG.i("Start alarm now");
                AlarmSetManager.setAlarmWithoutSave(this, savedId, now);

            }
        }

    }

    /**
     * Callers build a new object for each change rather than editing the current one.
     */
    public void setAlarmStandbyData(AlarmStandbyData alarmStandbyData) {
        Constants.LOG.d("alarmStandbyData=" + alarmStandbyData);

        this.alarmStandbyData = alarmStandbyData;
    }

    private void initOngoingNotificationBuilder(){
        Constants.LOG.v();
        // Clears any queued tick and drops foreground state. The builder is rebuilt only when it
        // is null, which stopRefresh arranges.
        pauseRefresh();

        if(ongoingNotificationBuilder == null){
            ongoingNotificationBuilder = new NotificationCompat.Builder(this);
            ongoingNotificationBuilder.setSmallIcon(R.drawable.notify_white);

            ongoingNotificationBuilder.setContentTitle(getString(R.string.notification_contentTitle));
            ongoingNotificationBuilder.setContentText(getString(R.string.notification_ongoing_contentText));
            ongoingNotificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
            ongoingNotificationBuilder.setOngoing(true);
            ongoingNotificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            // With the fixed request code 0 and FLAG_UPDATE_CURRENT, the same PendingIntent is
            // reused, with its extras updated, each time.
            int requestCode = 0;
            Intent setTimerIntent = new Intent(ACTION.SETTIMER_ACTIVITY);
            setTimerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            setTimerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent setTimerPendingIntent = PendingIntent.getActivity(this, requestCode, setTimerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            ongoingNotificationBuilder.setContentIntent(setTimerPendingIntent);
        }
    }

    private void refresh(){
        Constants.LOG.d("alarmStandbyData=" + alarmStandbyData);
        if(alarmStandbyData != null){
            long now = Calendar.getInstance().getTimeInMillis();
            // Example: with time set 90000 ms ahead, remainTime is 90000. The title shows that
            // span, the widget is updated and the next tick is queued 500 ms later.
            long remainTime = alarmStandbyData.time - now;
            if(remainTime > 0){
                String remainTimeText = Util.getTimeString(remainTime);
                Constants.LOG.v("remainTime=" + remainTime + " / remainTimeText=" + remainTimeText);

                ongoingNotificationBuilder.setContentTitle(
                    getResources().getString(R.string.notification_ongoing_contentTitle, remainTimeText));
                // Calling startForeground each tick reposts the notification with the updated
                // title under the same id.
                startForeground(ONGOING_NOTI_ID, ongoingNotificationBuilder.build());

                // Removing first keeps one pending tick even when refresh is also triggered by a
                // start command or a screen-on broadcast.
                innerHandler.removeMessages(HANDLER_MSG_UPDATE);
                innerHandler.sendEmptyMessageDelayed(HANDLER_MSG_UPDATE, 500);

                // Only widget alarms redraw a widget, in the WAIT state with the remaining time.
                if(alarmStandbyData.alarmId != Constants.APP_ALARM_ID){
                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
                    AlarmWidgetProvider1X1.updateWidget(this, appWidgetManager, alarmStandbyData.alarmId,
                            AlarmState.WAIT, 0, remainTime);
                }

            }else{
                Constants.LOG.d("remainTime <= 0");
                stopRefresh();
            }
        }else{
            stopRefresh();
        }
    }

    /**
     * Nulling the builder makes a later initOngoingNotificationBuilder create a fresh one.
     */
    private void stopRefresh(){
        pauseRefresh();
        ongoingNotificationBuilder = null;
        stopSelf();
    }

    /**
     * Keeps alarmStandbyData and the builder intact, so a later refresh, such as on screen-on, can
     * resume the countdown.
     */
    private void pauseRefresh(){
        innerHandler.removeMessages(HANDLER_MSG_UPDATE);
        stopForeground(true);
    }

    /**
     * Holds the service weakly, so a queued delayed message does not keep a destroyed service
     * alive.
     */
    static class InnerHandler extends Handler{
        private final WeakReference<AlarmStandbyService> serviceWeak;

        public InnerHandler(AlarmStandbyService service){
            serviceWeak = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            Constants.LOG.v("msg.what : " + msg.what);
            switch(msg.what){
                case HANDLER_MSG_UPDATE:
                    // If the service has already been collected, the tick is dropped and the loop
                    // ends.
                    AlarmStandbyService service = serviceWeak.get();
                    if(service != null){
                        service.refresh();
                    }

                    break;
            }
        }
    }

    static class InnerReceiver extends BroadcastReceiver{
        private final WeakReference<AlarmStandbyService> serviceWeak;

        public InnerReceiver(AlarmStandbyService service){
            this.serviceWeak = new WeakReference<>(service);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AlarmStandbyService service = serviceWeak.get();

            String action = intent.getAction();
            Constants.LOG.i("action : " + action);
            // Screen-on restarts the ticking. Screen-off stops ticks and removes the foreground
            // notification until the next refresh.
            if(Intent.ACTION_SCREEN_ON.equals(action)){
                service.refresh();

            }else if(Intent.ACTION_SCREEN_OFF.equals(action)){
                service.pauseRefresh();

            }
        }
    }
}
