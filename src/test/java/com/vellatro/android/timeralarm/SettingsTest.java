/*
 * Robolectric tests of the launcher screen's settings menu. openSetting opens the menu and picks
 * an entry by position: 0 is timer intervals, 1 is alarm type, 2 is ring duration. Each test then
 * checks what the dialog shows and what the preferences hold after choosing, confirming or
 * cancelling. MediaProvider answers media queries so the sound dialog has two tones to list. The
 * last test walks the first-launch help and new-features dialogs until both are ticked off.
 */
package com.vellatro.android.timeralarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's media store as RingtoneManager reads it: two internal alarm sounds. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Only URIs containing "/internal/" get rows. Each row fills the asked columns: _id
         * becomes "1" or "2", title_key the lowercased title, and any other column the title. For
         * projection {_id, title} this gives ("1","Bell") and ("2","Chime").
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Built on the caller's projection so column names and order match what the reader
            // asked for.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.toString().contains("/internal/")) {
                for (String[] row : new String[][] {{"1", "Bell"}, {"2", "Chime"}}) {
                    Object[] values = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        values[i] = projection[i].equals("_id") ? row[0]
                                : projection[i].equals("title_key") ? row[1].toLowerCase() : row[1];
                    }
                    cursor.addRow(values);
                }
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Skips the first-launch popups, opens the screen and its settings entry at the given position. */
    private Activity openSetting(int item) throws Exception {
        // Going by the last test, true is the value the ticked do-not-show-again box saves, so the
        // launcher opens with no help popup covering the menu.
        SharedPreferencesManager.setShowSettingHelp(app, true);
        SharedPreferencesManager.setShowNewFeturesHelp(app, true);
        Activity activity = SetTimerActivityTest.launch();
        activity.findViewById(R.id.settingBT).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return activity;
    }

    private static void press(AlertDialog dialog, int button) {
        // Idles after the click so work posted by the dialog's handler runs before assertions.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latest() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void timerIntervalRowsAndCustomPickers() throws Exception {
        Activity activity = openSetting(0);
        CharSequence[] rows = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        // Row 3 holds seven values; after choosing it, the spinner holds one entry per value, from
        // "20 min" at index 0 to "180 min" at index 6.
        assertEquals("20, 60, 75, 90, 105, 120, 180", rows[3].toString());
        assertEquals("Custom", rows[4].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(3, SharedPreferencesManager.getTimerIntervalIdx(app));
        Spinner timerSpinner = activity.findViewById(R.id.timerSpinner);
        assertEquals("20 min", timerSpinner.getSelectedItem());
        assertEquals("180 min", timerSpinner.getAdapter().getItem(6));

        activity.findViewById(R.id.settingBT).performClick();
        // Item 0 reopens the interval list; row 4, Custom, swaps the spinner for two number
        // pickers.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals(View.GONE, timerSpinner.getVisibility());
        View timerNP = activity.findViewById(R.id.customTimerNP);
        View snoozeNP = activity.findViewById(R.id.customSnoozeDurationNP);
        assertEquals(View.VISIBLE, timerNP.getVisibility());
        assertEquals(View.VISIBLE, snoozeNP.getVisibility());
        EditText timerET = timerNP.findViewById(R.id.numberpickerET);
        timerNP.findViewById(R.id.decrementBT).performClick();
        // One decrement leaves the timer picker at 19.
        assertEquals("19", timerET.getText().toString());
        // Both typed values are rejected at set time: the timer keeps 19 and the snooze keeps 0.
        timerET.setText("1000");
        EditText snoozeET = snoozeNP.findViewById(R.id.numberpickerET);
        snoozeET.setText("31");
        activity.findViewById(R.id.setAlarmBT).performClick();
        assertEquals(19, shadowOf(activity).getNextStartedService().getIntExtra("MIN_TIMER", 0));
        assertEquals(0, SharedPreferencesManager.getSnoozeDuration(app));
    }

    @Test
    public void alarmTypeSavesAtOnceOrThroughSoundDialog() throws Exception {
        openSetting(1);
        // The list opens checked at the saved type; position 3 saves SILENT at once.
        assertEquals(0, latest().getListView().getCheckedItemPosition());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertSame(AlarmType.SILENT, SharedPreferencesManager.getAlarmType(app));

        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Uri chime = Uri.parse("content://media/internal/audio/media/2");
        // Gives the Chime row's URI, _id 2, media info for the shadow player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, chime), new ShadowMediaPlayer.MediaInfo(1000, 0));
        openSetting(1);
        assertEquals(3, latest().getListView().getCheckedItemPosition());
        // Position 1 opens the sound dialog instead of saving straight away.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog sound = latest();
        assertEquals("Chime", shadowOf(sound).getItems()[1].toString());
        assertNotNull(sound.findViewById(R.id.alarmVolumeSeekBar));
        assertEquals(View.GONE, sound.findViewById(R.id.vibrationCB).getVisibility());
        shadowOf(sound).clickOnItem(1);
        // Confirming saves the picked tone and this position's type, VIBRATION_SOUND.
        press(sound, AlertDialog.BUTTON_POSITIVE);
        assertEquals(chime.toString(), SharedPreferencesManager.getAlarmUri(app));
        assertSame(AlarmType.VIBRATION_SOUND, SharedPreferencesManager.getAlarmType(app));
    }

    @Test
    public void ringDurationIsSavedOnlyOnOk() throws Exception {
        openSetting(2);
        AlertDialog dialog = latest();
        TextView label = dialog.findViewById(R.id.durationTV);
        SeekBar bar = dialog.findViewById(R.id.durationSeekBar);
        assertEquals("20 seconds", label.getText().toString());
        // Progress 11 shows 60 seconds and progress 99 shows 240; the label follows the bar before
        // any button is pressed.
        bar.setProgress(11);
        assertEquals("60 seconds", label.getText().toString());
        // Cancel keeps the default of 20 seconds.
        press(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(20, SharedPreferencesManager.getAlarmDuration(app));

        openSetting(2);
        dialog = latest();
        ((SeekBar) dialog.findViewById(R.id.durationSeekBar)).setProgress(99);
        assertEquals("240 seconds", ((TextView) dialog.findViewById(R.id.durationTV)).getText().toString());
        press(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(240, SharedPreferencesManager.getAlarmDuration(app));
    }

    @Test
    public void firstLaunchHelpThenNewFeaturesUntilTicked() throws Exception {
        // Fresh preferences: the guide shows with an animated arrow and the Help dialog opens.
        Activity activity = SetTimerActivityTest.launch();
        View guide = activity.findViewById(R.id.guideLL);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertNotNull(activity.findViewById(R.id.arrowIV).getAnimation());
        AlertDialog help = latest();
        assertEquals("Help", shadowOf(help).getTitle().toString());
        // OK without ticking hides the guide but keeps the flag false, so Help shows again on the
        // next launch.
        press(help, AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.GONE, guide.getVisibility());
        assertFalse(SharedPreferencesManager.isShowSettingHelp(app));

        SetTimerActivityTest.launch();
        help = latest();
        ((CheckBox) help.findViewById(R.id.doNotShowAgainCB)).setChecked(true);
        press(help, AlertDialog.BUTTON_POSITIVE);
        assertTrue(SharedPreferencesManager.isShowSettingHelp(app));

        activity = SetTimerActivityTest.launch();
        // Once Help is ticked off, the guide stays hidden and New features comes up instead.
        assertEquals(View.GONE, activity.findViewById(R.id.guideLL).getVisibility());
        AlertDialog news = latest();
        assertEquals("New features", shadowOf(news).getTitle().toString());
        assertTrue(((TextView) news.findViewById(R.id.helpMsg)).getText().toString().startsWith("Home-screen widget"));
        ((CheckBox) news.findViewById(R.id.doNotShowAgainCB)).setChecked(true);
        press(news, AlertDialog.BUTTON_POSITIVE);
        assertTrue(SharedPreferencesManager.isShowNewFeturesHelp(app));
        // Clears the record of shown dialogs, so null after the next launch proves no popup
        // opened.
        ShadowAlertDialog.reset();
        SetTimerActivityTest.launch();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
