/*
 * Robolectric test of the launcher screen, plus two helpers other tests reuse. launch() starts
 * whichever activity the manifest marks as launcher and lets pending work run. screenText()
 * flattens every visible text into one string. The test checks the default labels, picks a preset
 * timer and a snooze, and checks the SET_ALARM start sent to AlarmStandbyService and the saved
 * preferences.
 */
package com.vellatro.android.timeralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetTimerActivityTest {

    /** Starts the app's launcher activity, resolved from the manifest's MAIN/LAUNCHER filter. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class comes from the launch intent's component by reflection, so tests
        // never name it.
        Class<? extends Activity> cls = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, launcher).setup().get();
        // Runs posted work, such as first-launch dialogs, before callers inspect the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Every text the screen shows, in layout order. */
    static String screenText(View view) {
        // A hidden view adds nothing, and neither do its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Checked before the ViewGroup walk, since a Spinner is a view group; it reports the
        // selected item instead of its children.
        if (view instanceof Spinner) {
            return "[" + ((Spinner) view).getSelectedItem() + "] ";
        }
        // Buttons extend TextView, so a visible button labelled Start timer adds "[Start timer] ".
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "] ";
        }
        String text = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text += screenText(((ViewGroup) view).getChildAt(i));
            }
        }
        return text;
    }

    @Test
    public void setsPresetTimerFromLauncherScreen() throws Exception {
        Activity activity = launch();
        String shown = screenText(activity.getWindow().getDecorView());
        System.out.println("Launcher screen shows: " + shown);
        // The full text is the failure message, so a failed match shows what the screen held.
        assertTrue(shown, shown.contains("[20 min]") && shown.contains("[No snooze]") && shown.contains("[Start timer]"));

        ((Spinner) activity.findViewById(R.id.timerSpinner)).setSelection(4);
        ((Spinner) activity.findViewById(R.id.snoozeDurationSpinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.setAlarmBT).performClick();

        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(AlarmStandbyService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.vellatro.android.action.SET_ALARM", started.getAction());
        assertEquals(0, started.getIntExtra("ID", -1));
        // Spinner position 4 is 40 minutes, and snooze position 1 is saved as 5.
        assertEquals(40, started.getIntExtra("MIN_TIMER", 0));
        assertEquals("APP", started.getStringExtra("ALARM_MANAGER"));
        assertEquals(40, SharedPreferencesManager.getTimer(activity));
        assertEquals(5, SharedPreferencesManager.getSnoozeDuration(activity));
        // Starting the timer closes the screen.
        assertTrue(activity.isFinishing());
    }
}
