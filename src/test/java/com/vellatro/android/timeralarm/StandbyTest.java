/*
 * Robolectric tests of AlarmStandbyService, which schedules the timer alarm and shows its
 * countdown in a foreground notification. The static helpers start the service from an intent,
 * read the countdown title, set a 40 minute timer from the screen and collect analytics log lines;
 * RingTest reuses them. The tests cover setting and replacing a timer, cancelling it from the
 * reopened screen, and restoring a pending or already-passed timer after boot.
 */
package com.vellatro.android.timeralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StandbyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared view of scheduled alarms; peek reads the next one without removing it.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));

    static AlarmStandbyService standby(Intent intent) {
        // Builds the service and delivers one start command (startId 1), returning the instance
        // for assertions.
        return Robolectric.buildService(AlarmStandbyService.class, intent).create().startCommand(0, 1).get();
    }

    static String title(AlarmStandbyService service) {
        // The countdown lives in the title of the latest foreground notification, e.g. "00:39:59
        // left".
        return shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE);
    }

    /** Sets a 40 minute timer from the launcher screen and runs the service it starts. */
    static AlarmStandbyService setFromScreen() throws Exception {
        Activity activity = SetTimerActivityTest.launch();
        ((android.widget.Spinner) activity.findViewById(R.id.timerSpinner)).setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.setAlarmBT).performClick();
        return standby(shadowOf(activity).getNextStartedService());
    }

    static String analytics() {
        String events = "";
        // Joins every message logged under the analytics tag with ";" so contains() can match an
        // event name with its parameters.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events += item.msg + ";";
        }
        return events;
    }

    @Test
    public void setSchedulesAlarmAndCountsDownInNotification() throws Exception {
        long before = System.currentTimeMillis();
        AlarmStandbyService service = setFromScreen();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.isAllowWhileIdle());
        long expected = before + 40 * 60 * 1000;
        // 40 minutes is 2400000 ms; 5000 ms of slack covers the time the setup takes.
        assertTrue(alarm.getTriggerAtMs() >= expected && alarm.getTriggerAtMs() < expected + 5000);
        // The alarm's PendingIntent holds the START_ALARM broadcast with ID 0 that RingTest fires.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.vellatro.android.action.START_ALARM", fired.getAction());
        assertEquals(0, fired.getIntExtra("ID", -1));
        assertTrue(SharedPreferencesManager.isValidTimer(app));
        // The saved trigger time is what the boot test expects the restore to reschedule.
        assertEquals(alarm.getTriggerAtMs(), SharedPreferencesManager.getSavedMillisTime(app));

        assertEquals("00:39:59 left", title(service));
        // The trigger is checked against System.currentTimeMillis, which looper idling does not
        // advance, so real time must pass; idleFor then runs the pending notification update.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("00:39:58 left", title(service));
        assertEquals("Timer set for 40 min", ShadowToast.getTextOfLatestToast());
        assertTrue(analytics(), analytics().contains("alarm_set alarm_manager=APP"));

        // a second timer replaces the pending one, saying so first
        Intent again = new Intent(app, AlarmStandbyService.class).setAction("com.vellatro.android.action.SET_ALARM")
                .putExtra("MIN_TIMER", 5).putExtra("ALARM_MANAGER", "APP");
        // Calls the same instance with startId 2 as a second start; the 5 minute timer replaces
        // the pending one.
        service.onStartCommand(again, 0, 2);
        assertTrue(ShadowToast.showedToast("The running timer was replaced"));
        assertEquals("00:04:59 left", title(service));
    }

    @Test
    public void reopenedScreenCountsDownAndCancels() throws Exception {
        setFromScreen();
        // Clears starts so the next started service is the one the reopened screen starts.
        shadowOf(app).clearStartedServices();
        Activity activity = SetTimerActivityTest.launch();
        // With a valid timer the screen shows the edit view and starts the standby service.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_timer_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.set_timer_content).getVisibility());
        assertEquals(AlarmStandbyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        TextView remain = activity.findViewById(R.id.remainTimeTV);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Accepts 00:39:50 to 00:39:59 or 00:40:00, allowing for elapsed test time and rounding.
        assertTrue(remain.getText().toString(), remain.getText().toString().matches("00:(39:5\\d|40:00)"));

        activity.findViewById(R.id.cancelAlarmBT).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.set_timer_content).getVisibility());
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals("com.vellatro.android.action.CANCEL_ALARM", cancel.getAction());
        AlarmStandbyService service = standby(cancel);
        // After cancelling, no alarm is scheduled, the timer is invalid and the service stops
        // itself.
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(SharedPreferencesManager.isValidTimer(app));
        assertEquals("Timer cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(analytics().contains("alarm_cancel alarm_manager=APP"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void bootRestoresPendingTimerAndFiresAPastOne() throws Exception {
        setFromScreen();
        // getNextScheduledAlarm removes the alarm, so any alarm seen after boot comes from the
        // restore.
        alarms.getNextScheduledAlarm();
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        AlarmStandbyService service = standby(shadowOf(app).getNextStartedService());
        // The restore reschedules at the saved trigger time.
        assertEquals(SharedPreferencesManager.getSavedMillisTime(app), alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertTrue(title(service).matches("00:39:5\\d left"));

        alarms.getNextScheduledAlarm();
        // A trigger 1000 ms in the past: a service started with no action must schedule an alarm
        // due now and stop itself.
        SharedPreferencesManager.setSavedMillisTime(app, System.currentTimeMillis() - 1000);
        service = standby(new Intent(app, AlarmStandbyService.class));
        assertNotEquals(0, alarms.getScheduledAlarms().size());
        assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() <= System.currentTimeMillis());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
