/*
 * Robolectric tests for what happens after the timer alarm fires. setUp gives the tone URI
 * playable media info, records every MediaPlayer created, and stores vibration-plus-sound with a 5
 * second ring. fire() sets a timer through StandbyTest, fires the scheduled alarm and builds
 * AlarmService from the intent that broadcast started, keeping its controller in ringing.
 * stopped() then checks whether that service stopped itself and destroys it. The tests drive the
 * alarm screen buttons, the notification, a phone call, screen-off and a second alarm, and advance
 * the main looper's clock to check ring-duration timing.
 */
package com.vellatro.android.timeralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RingTest {
    /**
     * The alarm tone; setUp gives it media info (1000 ms long, no preparation delay) so the shadow
     * player can prepare and start it.
     */
    private static final Uri SOUND = Uri.parse("content://media/internal/audio/media/7");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener in creation order, so players.get(0) is the first player made
     * after setUp, which the tests read as the alarm's player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Controller of the AlarmService being driven, set by fire() or by the widget test; stopped()
     * reads and destroys it.
     */
    private ServiceController<AlarmService> ringing;

    @Before
    public void setUp() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, SOUND), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SharedPreferencesManager.setAlarmType(app, AlarmType.VIBRATION_SOUND);
        SharedPreferencesManager.setAlarmUri(app, SOUND.toString());
        // Ring duration in seconds: the first test expects FINISH_ALARM only once 5000 ms of
        // looper time have passed.
        SharedPreferencesManager.setAlarmDuration(app, 5);
    }

    /** Sets a timer from the screen with the given snooze, fires the alarm AlarmManager holds, and runs AlarmService. */
    private AlarmService fire(int snooze) throws Exception {
        // Launches the timer screen with 40 minutes and runs the AlarmStandbyService it starts,
        // which schedules the alarm fired below.
        StandbyTest.setFromScreen();
        // Set after the screen, since pressing its start button saves the snooze spinner's value
        // and would overwrite this one.
        SharedPreferencesManager.setSnoozeDuration(app, snooze);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // Clears earlier starts so the next started service read below is the one the fired alarm
        // started.
        shadowOf(app).clearStartedServices();
        // Sends the PendingIntent of the earliest scheduled alarm, the START_ALARM broadcast
        // StandbyTest checks.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Runs the broadcast receiver on the main looper; it starts AlarmService.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started services, so the test builds AlarmService from the
        // captured intent and delivers its first start command (startId 1).
        ringing = Robolectric.buildService(AlarmService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        return ringing.get();
    }

    private ActivityController<AlarmActivity> openScreen() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The alarm screen is started by action, not by class name.
        assertEquals("com.vellatro.android.action.ALARM_ACTIVITY", intent.getAction());
        // setup() takes the activity through create, start and resume with the captured intent.
        return Robolectric.buildActivity(AlarmActivity.class, intent).setup();
    }

    /**
     * Scans every broadcast sent since the test began, so it cannot tell when one was sent; the
     * timing test therefore checks false before true.
     */
    private boolean sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private Vibrator vibrator() {
        return (Vibrator) app.getSystemService(Vibrator.class);
    }

    /** Destroys AlarmService once it has stopped itself, as the system would. */
    private boolean stopped() {
        // Runs posted work first, so a stopSelf queued by a handler has happened before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // A false result leaves the service running and undestroyed, so a test can check again
        // later.
        if (!shadowOf(ringing.get()).isStoppedBySelf()) {
            return false;
        }
        // Destroying runs onDestroy as the system would, so assertions after a true result see its
        // cleanup of notification, vibration and player.
        ringing.destroy();
        return true;
    }

    @Test
    public void firedAlarmRingsOpensScreenAndEndsAfterDuration() throws Exception {
        fire(0);
        // Once the alarm fires, the timer no longer counts as pending.
        assertFalse(SharedPreferencesManager.isValidTimer(app));
        // Id 0 is the ID extra of a timer set from the screen; the widget test shows the
        // notification id follows the alarm's ID.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Timer Alarm", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Time is up", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Time is up", notification.tickerText.toString());
        // Dismissing the notification sends STOP_ALARM; the dismiss test sends this intent and
        // expects the service to stop.
        assertEquals("com.vellatro.android.action.STOP_ALARM", shadowOf(notification.deleteIntent).getSavedIntent().getAction());
        assertTrue(shadowOf(vibrator()).isVibrating());
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(players.get(0).isLooping());
        assertEquals(AudioManager.STREAM_ALARM, player.getTheAudioStreamType());
        // The alarm screen intent carries an AlarmData parcel with the type and tone URI read from
        // preferences.
        AlarmData data = shadowOf(app).getNextStartedActivity().getParcelableExtra("ALARM_DATA");
        assertEquals(AlarmType.VIBRATION_SOUND, data.getAlarmType());
        assertEquals(SOUND.toString(), data.getAlarmUriString());
        assertTrue(sent("com.vellatro.android.action.ALARM_STARTED"));

        // With a 5 s duration, 4900 ms of looper time must not finish the alarm, and the next 100
        // ms, reaching exactly 5000 ms, must.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(sent("com.vellatro.android.action.FINISH_ALARM"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(sent("com.vellatro.android.action.FINISH_ALARM"));
        assertTrue(stopped());
    }

    @Test
    public void soundErrorFallsBackToVibration() throws Exception {
        // Sound only, so nothing vibrates until playback fails.
        SharedPreferencesManager.setAlarmType(app, AlarmType.SOUND);
        fire(0);
        assertFalse(shadowOf(vibrator()).isVibrating());
        // Simulates a playback error; the service is expected to fall back to vibrating.
        shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(shadowOf(vibrator()).isVibrating());
    }

    @Test
    public void secondStopPressWithinThreeSecondsStopsAlarm() throws Exception {
        fire(0);
        ActivityController<AlarmActivity> screen = openScreen();
        View stop = screen.get().findViewById(R.id.alarmActivity_stopAlarmBT);
        // With fire(0) there is no snooze, so the snooze button is hidden.
        assertEquals(View.GONE, screen.get().findViewById(R.id.alarmActivity_snoozeBT).getVisibility());
        stop.performClick();
        // A press 3000 ms after the previous one still only prompts again, so the second press
        // must come sooner than that to count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        stop.performClick();
        assertEquals("Press again to stop the alarm", ShadowToast.getTextOfLatestToast());
        assertFalse(stopped());

        stop.performClick();
        assertEquals("Alarm stopped", ShadowToast.getTextOfLatestToast());
        // INVISIBLE rather than GONE, so the button's space stays in the layout.
        assertEquals(View.INVISIBLE, stop.getVisibility());
        assertTrue(stopped());
        assertNull(shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(0));
        assertFalse(shadowOf(vibrator()).isVibrating());
        // END is the shadow player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(sent("com.vellatro.android.action.ALARM_STOPPED"));
        // Stopping leaves the screen open, unlike snooze and reset, which finish it.
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void snoozeSchedulesAgainAndClosesScreen() throws Exception {
        fire(5);
        ActivityController<AlarmActivity> screen = openScreen();
        android.widget.Button snooze = screen.get().findViewById(R.id.alarmActivity_snoozeBT);
        assertEquals("Snooze 5 min", snooze.getText().toString());
        snooze.performClick();
        // Snooze hands off to a RESET_ALARM service start, which the test runs through
        // AlarmStandbyService.
        Intent reset = shadowOf(app).getNextStartedService();
        assertEquals("com.vellatro.android.action.RESET_ALARM", reset.getAction());
        long before = System.currentTimeMillis();
        StandbyTest.standby(reset);
        shadowOf(Looper.getMainLooper()).idle();
        long at = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().getTriggerAtMs();
        // 5 minutes is 300000 ms; the extra 5000 ms allows for the time the test itself takes.
        assertTrue(at >= before + 5 * 60 * 1000 && at < before + 5 * 60 * 1000 + 5000);
        assertTrue(StandbyTest.analytics().contains("alarm_reset alarm_manager=APP"));
        assertTrue(stopped());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void resetOpensTimerScreenAndStopsAlarm() throws Exception {
        fire(0);
        ActivityController<AlarmActivity> screen = openScreen();
        screen.get().findViewById(R.id.alarmActivity_resetAlarmBT).performClick();
        assertEquals("com.vellatro.android.action.SETTIMER_ACTIVITY", shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(stopped());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void notificationDismissCallAndScreenOffStopOrSnooze() throws Exception {
        fire(0);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(0);
        // Sending the delete intent acts as the user swiping the notification away.
        notification.deleteIntent.send();
        assertTrue(stopped());

        fire(0);
        // An incoming call state must stop the ringing service.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(stopped());

        // With a 10 minute snooze, screen-off starts RESET_ALARM carrying that snooze rather than
        // just stopping.
        fire(10);
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent reset = shadowOf(app).getNextStartedService();
        assertEquals("com.vellatro.android.action.RESET_ALARM", reset.getAction());
        assertEquals(10, reset.getIntExtra("SNOOZE_DURATION", 0));
    }

    @Test
    public void secondAlarmClearsTheRingingOneAndRingsItsFullDuration() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creates a 1x1 widget; its id becomes the first alarm's ID extra.
        int widget = widgets.createWidget(AlarmWidgetProvider1X1.class, R.layout.alarm_widget_1x1);
        TextView widgetTime = widgets.getViewFor(widget).findViewById(R.id.remainTimeTV);
        // Broadcasts START_ALARM directly with the widget's id, so no scheduled alarm is needed.
        app.sendBroadcast(new Intent("com.vellatro.android.action.START_ALARM").putExtra("ID", widget));
        shadowOf(Looper.getMainLooper()).idle();
        ringing = Robolectric.buildService(AlarmService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The widget shows 00:00 while its alarm rings.
        assertEquals("00:00", widgetTime.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        // A second alarm, from the screen (ID 0), arrives 3000 ms into the first one's ring.
        app.sendBroadcast(new Intent("com.vellatro.android.action.START_ALARM").putExtra("ID", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The running instance gets the second start command, as the system delivers to a live
        // service.
        ringing.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        NotificationManager notifications = (NotificationManager) app.getSystemService(NotificationManager.class);
        // The widget alarm's notification, keyed by its id, is removed and replaced by the screen
        // alarm's under id 0.
        assertNull(shadowOf(notifications).getNotification(widget));
        assertEquals("Timer Alarm", shadowOf(notifications).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("20:00", widgetTime.getText().toString());
        // The first ring would have ended 2000 ms after the second start; still running at 2100 ms
        // proves the 5 s duration restarted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertFalse(stopped());
        // 2100 plus 2900 ms is 5000 ms after the second start, so the restarted ring ends here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(stopped());
    }

    @Test
    public void startWithoutAlarmDataKeepsTheRingingAlarmAndStopsCleanly() throws Exception {
        fire(0);
        // START_ALARM with neither ALARM_DATA nor ID extras.
        Intent empty = new Intent(app, AlarmService.class).setAction("com.vellatro.android.action.START_ALARM");
        ringing.withIntent(empty).startCommand(0, 2);
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Screen-off still starts a service with ID 0, so the ringing alarm's data survived the
        // empty start.
        assertEquals(0, shadowOf(app).getNextStartedService().getIntExtra("ID", -1));
        // Destroyed directly, without stopped(), to check that onDestroy alone clears the
        // notification, vibration and player.
        ringing.destroy();
        assertNull(shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(0));
        assertFalse(shadowOf(vibrator()).isVibrating());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        // A fresh service that only ever got the empty start, so nothing rang.
        ServiceController<AlarmService> idle = Robolectric.buildService(AlarmService.class, empty).create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        idle.destroy();
        // Even after a screen-off with nothing ringing, destroying leaves the latest wake lock
        // released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
