/*
 * Robolectric tests that drive a 1x1 timer widget through idle, waiting, ringing and configuration
 * states. setUp saves a widget's settings in shared preferences and renders it through onUpdate.
 * Each test then clicks views of the rendered layout and follows the activities and services those
 * clicks start. look() reduces the widget to one comparable string of remaining time, icon, border
 * and settings visibility. tap() and startTimer() chain the click, the confirm dialog and
 * StandbyTest.standby, and every helper reads views through the id set in setUp.
 */
package com.vellatro.android.timeralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    /**
     * The shadow creates widget ids and hands back the view inflated from the latest update for an
     * id.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(manager);
    /**
     * Set anew before each test; every helper and test looks up views through this id.
     */
    private int id;

    @Before
    public void setUp() {
        // a widget configured for 5 minutes with the second border style
        AlarmData data = new AlarmData(widgets.createWidget(AlarmWidgetProvider1X1.class, R.layout.alarm_widget_1x1), 300);
        id = data.getId();
        data.setBorderResId(R.id.borderArea_02);
        // Saved before onUpdate, which receives only the id, so the settings reach the rendered
        // views through preferences.
        SharedPreferencesManager.setAlarmWidgetData(app, id, data.toJSONString());
        new AlarmWidgetProvider1X1().onUpdate(app, manager, new int[] {id});
    }

    private View widget(int viewId) {
        // getViewFor reflects the most recent update, so each call sees the current state rather
        // than a cached view.
        return widgets.getViewFor(id).findViewById(viewId);
    }

    private String look() {
        // The drawable's source resource identifies the icon: ic_play reads as "play", and any
        // other icon reads as "stop".
        int icon = shadowOf(((ImageView) widget(R.id.iconIV)).getDrawable()).getCreatedFromResId();
        // The idle widget from setUp yields "05:00 play setting". The configured border is hidden
        // while idle, and the settings icon is hidden in the waiting and ringing tests.
        return ((TextView) widget(R.id.remainTimeTV)).getText() + (icon == R.drawable.ic_play ? " play" : " stop")
                + (widget(R.id.borderArea_02).getVisibility() == View.VISIBLE ? " border" : "")
                + (widget(R.id.settingIconIV).getVisibility() == View.VISIBLE ? " setting" : "");
    }

    /** Taps the widget and opens the confirm dialog it starts. */
    private ActivityController<AlarmConfirmDialog> tap() {
        widget(R.id.contentArea).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmConfirmDialog.class.getName(), intent.getComponent().getClassName());
        // setup() runs the dialog through create, start and resume, so whatever it decides on
        // launch has already happened when this returns.
        return Robolectric.buildActivity(AlarmConfirmDialog.class, intent).setup();
    }

    /** Taps the idle widget and runs the standby service with the SET_ALARM the confirm dialog sends. */
    private AlarmStandbyService startTimer() {
        ActivityController<AlarmConfirmDialog> dialog = tap();
        // With no timer pending, the dialog finishes on its own without asking the user anything.
        assertTrue(dialog.get().isFinishing());
        Intent set = shadowOf(app).getNextStartedService();
        assertEquals("com.vellatro.android.action.SET_ALARM", set.getAction());
        return StandbyTest.standby(set);
    }

    @Test
    public void idleWidgetShowsItsTimerAndOpensDialogOrSettings() throws Exception {
        assertEquals("05:00 play setting", look());
        // a settings tap on the views a host shows from an earlier update still opens the screen
        PendingIntent shown = PendingIntent.getActivity(app, id, new Intent(app, AlarmWidgetConfActivity.class), PendingIntent.FLAG_NO_CREATE);
        // Updating again before sending checks that the earlier PendingIntent still resolves to
        // the settings screen.
        new AlarmWidgetProvider1X1().onUpdate(app, manager, new int[] {id});
        shown.send();
        assertEquals(AlarmWidgetConfActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        widget(R.id.settingIconIV).performClick();
        Intent conf = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmWidgetConfActivity.class.getName(), conf.getComponent().getClassName());
        assertEquals(id, conf.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        widget(R.id.contentArea).performClick();
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals(id, confirm.getIntExtra("ID", 0));
        assertEquals("WIDGET_1X1", confirm.getStringExtra("ALARM_MANAGER"));
        // The 300-second timer is passed in whole minutes: 300 / 60 = 5.
        assertEquals(5, confirm.getIntExtra("MIN_TIMER", 0));
    }

    @Test
    public void confirmDialogAsksBeforeReplacingAPendingTimer() throws Exception {
        // Leaves a timer pending from the app screen, which makes the dialog ask before replacing
        // it.
        StandbyTest.setFromScreen();
        // Clears services that StandbyTest started, so the later checks see only what the dialogs
        // start.
        shadowOf(app).clearStartedServices();
        // Negative first, then positive. Both finish the dialog, but only the positive button
        // sends SET_ALARM, so exactly one service start is expected afterwards.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            ActivityController<AlarmConfirmDialog> dialog = tap();
            AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("A timer is already running. Replace it?", shadowOf(ask).getMessage().toString());
            assertFalse(dialog.get().isFinishing());
            ask.getButton(button).performClick();
            // Runs the work the button posts to the main looper, including finishing the activity.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(dialog.get().isFinishing());
        }
        Intent replace = shadowOf(app).getNextStartedService();
        assertEquals("com.vellatro.android.action.SET_ALARM", replace.getAction());
        assertNull(shadowOf(app).getNextStartedService());

        ActivityController<AlarmConfirmDialog> dialog = tap();
        // Cancelling, as with back, behaves like the negative button: the dialog finishes and no
        // service starts.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.get().isFinishing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void waitingWidgetCountsDownBlinksAndCancels() {
        startTimer();
        // The border may or may not show here, because the blink phase depends on when the first
        // render happened.
        assertTrue(look(), look().matches("04:59 stop( border)?"));
        // Both calls show 00:01. The last argument 1499 keeps the border and 1500 hides it, which
        // is the blink the test pins down.
        AlarmWidgetProvider1X1.updateWidget(app, manager, id, AlarmState.WAIT, 0, 1499);
        assertEquals("00:01 stop border", look());
        AlarmWidgetProvider1X1.updateWidget(app, manager, id, AlarmState.WAIT, 0, 1500);
        assertEquals("00:01 stop", look());

        // A waiting widget sends CANCEL_ALARM straight to the service, without the confirm dialog.
        widget(R.id.contentArea).performClick();
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals("com.vellatro.android.action.CANCEL_ALARM", cancel.getAction());
        StandbyTest.standby(cancel);
        assertEquals("05:00 play setting", look());
    }

    @Test
    public void ringingWidgetStopsAlarmWhenTapped() {
        startTimer();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling delivers the fired alarm, which starts AlarmService; startCommand then runs it as
        // the system would.
        shadowOf(Looper.getMainLooper()).idle();
        ServiceController<AlarmService> ringing = Robolectric.buildService(AlarmService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Ringing shows zero time with the stop icon and the border.
        assertEquals("00:00 stop border", look());

        widget(R.id.contentArea).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(ringing.get()).isStoppedBySelf());
        // Destroying the service it stopped itself is what returns the widget to its idle look.
        ringing.destroy();
        assertEquals("05:00 play setting", look());
    }

    @Test
    public void configurationScreenSavesOnOkOnly() {
        Intent intent = new Intent(app, AlarmWidgetConfActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity conf = Robolectric.buildActivity(AlarmWidgetConfActivity.class, intent).setup().get();
        EditText timer = conf.findViewById(R.id.customTimerNP).findViewById(R.id.numberpickerET);
        // The picker shows the stored 300 seconds as 5 minutes.
        assertEquals("5", timer.getText().toString());
        int[] borders = {R.id.borderArea_01, R.id.borderArea_02, R.id.borderArea_03};
        int[] previews = {R.id.widget_01, R.id.widget_02, R.id.widget_03};
        for (int i = 0; i < 3; i++) {
            View preview = conf.findViewById(previews[i]);
            // Each preview shows its own border style, and only the second radio, matching setUp's
            // borderArea_02, starts checked.
            assertEquals(View.VISIBLE, preview.findViewById(R.id.widgetView).findViewById(borders[i]).getVisibility());
            assertEquals(i == 1, ((RadioButton) preview.findViewById(R.id.widgetRB)).isChecked());
        }
        conf.findViewById(R.id.widget_03).performClick();
        assertTrue(((RadioButton) conf.findViewById(R.id.widget_03).findViewById(R.id.widgetRB)).isChecked());

        Spinner type = conf.findViewById(R.id.alarmTypeSpinner);
        type.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        type.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Selections made without a touch first open no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A touch on the spinner comes first, so the following selection counts as the user's and
        // opens the "Alarm type" dialog.
        type.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        type.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Alarm type", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        timer.setText("12");
        conf.findViewById(R.id.okButton).performClick();
        AlarmData saved = AlarmData.getInstance(SharedPreferencesManager.getAlarmWidgetData(app, id));
        // 12 minutes typed are saved as 12 * 60 = 720 seconds.
        assertEquals(12 * 60, saved.getSecTimer());
        assertEquals(R.id.borderArea_03, saved.getBorderResId());
        // The last selection, index 1, is the one saved as SILENT.
        assertEquals(AlarmType.SILENT, saved.getAlarmType());
        assertEquals(Activity.RESULT_OK, shadowOf(conf).getResultCode());
        assertEquals(id, shadowOf(conf).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // OK also re-renders the widget with the new timer.
        assertEquals("12:00 play setting", look());

        conf = Robolectric.buildActivity(AlarmWidgetConfActivity.class, intent).setup().get();
        ((EditText) conf.findViewById(R.id.customTimerNP).findViewById(R.id.numberpickerET)).setText("30");
        conf.findViewById(R.id.cancelButton).performClick();
        assertTrue(conf.isFinishing());
        // Cancel finishes the screen and leaves the 720 seconds saved by the earlier OK untouched.
        assertEquals(12 * 60, AlarmData.getInstance(SharedPreferencesManager.getAlarmWidgetData(app, id)).getSecTimer());
    }
}
