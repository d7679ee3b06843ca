/*
 * Shows a dialog for choosing among the device's alarm ringtones, with a seek bar bound to the
 * alarm stream volume and an optional vibration checkbox. OnInitAlarmSound supplies the saved URI
 * and vibration flag that preselect the dialog. OnChangeAlarmSound receives the chosen URI and
 * checkbox state only when OK is pressed. setEnableVibration must be called before
 * showAlarmSoundDialog to take effect. Selecting a row previews it on the alarm stream, and the
 * OK, Cancel and back-key paths stop the preview.
 */
package com.vellatro.android.timeralarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.google.firebase.crash.FirebaseCrash;

public class AlarmSoundDialog {
    /**
     * List index of the current choice. Ringtone rows come after the custom rows, so a ringtone
     * position maps to position plus the custom count.
     */
    private int selectedAlarmPosition = 0;
    private boolean enableVibration;
    private Activity activity;
    private OnInitAlarmSound onInitAlarmSound;
    private OnChangeAlarmSound onChangeAlarmSound;

    public AlarmSoundDialog(Activity activity, OnInitAlarmSound onInitAlarmSound, OnChangeAlarmSound onChangeAlarmSound) {
        this.activity = activity;
        this.onInitAlarmSound = onInitAlarmSound;
        this.onChangeAlarmSound = onChangeAlarmSound;
    }

    /**
     * バイブレーションを有効にします。
     */
    public void setEnableVibration(boolean enableVibration) {
        this.enableVibration = enableVibration;
    }

    public boolean isEnableVibration() {
        return enableVibration;
    }

    /**
     * アラーム音選択ダイアログを表示します。
     */
    public void showAlarmSoundDialog() {
        // Custom rows come before the ringtones. With this empty array the offset is 0, so the
        // list index equals the ringtone position.
        final String[] customItems = {};
        final int customItemsCount = customItems.length;

        // 設定値を用意する。
        final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        final int maxAlarmVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        final int currentAlarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);

        // アラーム音のセレクトボックス
        final RingtoneManager ringtoneManager = new RingtoneManager(activity);
        ringtoneManager.setType(RingtoneManager.TYPE_ALARM);
        Uri selectedUriString = onInitAlarmSound.getSavedUri();
        if (selectedUriString == null) {
            selectedAlarmPosition = 0;

        } else {
            // getRingtonePosition returns -1 for a URI that is not in the alarm list; that case
            // and a null URI both preselect row 0. For example, a saved URI at ringtone position 3
            // selects row 3 + 0 = 3.
            selectedAlarmPosition = ringtoneManager.getRingtonePosition(selectedUriString);
            if (selectedAlarmPosition < 0) {
                selectedAlarmPosition = 0;
            } else {
                selectedAlarmPosition += customItemsCount;
            }
        }

        // アラーム音のリスト
        // カーソルはRingtoneManagerが着信音の取得に使うため、正常時は閉じない。
        String[] items = null;
        Cursor cursor = null;
        try {
            cursor = ringtoneManager.getCursor();
            if (cursor != null) {
                int count = cursor.getCount();
                // Sized for the custom rows plus one title per cursor row; a null cursor gives a
                // list of custom rows only.
                items = new String[count + customItemsCount];
                for (int position = 0; position < count; position++) {
                    cursor.moveToPosition(position);
                    items[position + customItemsCount] = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                }

            } else {
                items = new String[customItemsCount];
            }
        } catch (Exception e) {
            // If reading the titles fails, a toast is shown, the error is reported and the cursor
            // is closed, and no dialog appears.
            Util.showToast(activity, R.string.toast_alarm_sound_error);
            FirebaseCrash.report(e);
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        for (int position = 0; position < customItemsCount; position++) {
            items[position] = customItems[position];
        }

        // レイアウトを設定する。
        LayoutInflater layout = activity.getLayoutInflater();
        final View view = layout.inflate(R.layout.alarm_type_dialog, null);

        // アラーム音量をSeekBarに合わせる。
        SeekBar alarmVolumeSeekBar = (SeekBar) view.findViewById(R.id.alarmVolumeSeekBar);
        alarmVolumeSeekBar.setMax(maxAlarmVolume);
        alarmVolumeSeekBar.setProgress(currentAlarmVolume);
        alarmVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                return;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                return;
            }

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each change is applied at once with FLAG_PLAY_SOUND, so the user hears the new
                // level. The volume-key handler below also goes through this listener via
                // setProgress.
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, AudioManager.FLAG_PLAY_SOUND);
            }
        });

        // バイブレーションの状態をチェックボックスに合わせる。
        boolean vibration = onInitAlarmSound.getSavedVibration();
        final CheckBox vibrationCB = (CheckBox) view.findViewById(R.id.vibrationCB);
        // When vibration is disabled, the checkbox is hidden and not loaded from the saved value.
        if (enableVibration) {
            vibrationCB.setChecked(vibration);
            vibrationCB.setVisibility(View.VISIBLE);
        } else {
            vibrationCB.setVisibility(View.GONE);
        }

        // アラームダイアログを表示する
        AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        ab.setTitle(R.string.setAlarmActivity_alarmType);
        ab.setSingleChoiceItems(items, selectedAlarmPosition, new DialogInterface.OnClickListener() {
            /* (非 Javadoc)
             * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
             */
            public void onClick(DialogInterface dialog, int whichButton) {
                Constants.LOG.v(AlarmSoundDialog.class, "createAlarmPopup", "setSingleChoiceItems whichButton = " + whichButton);
                // Stops the preview of the previous selection before playing the new one, so only
                // one ringtone sounds.
                ringtoneManager.stopPreviousRingtone();
                selectedAlarmPosition = whichButton;
                // Custom rows have no ringtone, so only ringtone rows are previewed.
                if (selectedAlarmPosition >= customItemsCount) {
                    Ringtone ringtone = ringtoneManager.getRingtone(selectedAlarmPosition - customItemsCount);
                    ringtone.setStreamType(AudioManager.STREAM_ALARM);
                    ringtone.play();
                }
            }
        });
        ab.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            /* (非 Javadoc)
             * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
             */
            public void onClick(DialogInterface dialog, int which) {
                Constants.LOG.v(AlarmSoundDialog.class, "createAlarmPopup", "setNegativeButton which = " + which);
                if (selectedAlarmPosition >= customItemsCount) {
                    ringtoneManager.stopPreviousRingtone();
                }
            }
        });
        ab.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            /* (非 Javadoc)
             * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
             */
            public void onClick(DialogInterface dialog, int which) {
                Constants.LOG.v(AlarmSoundDialog.class, "createAlarmPopup", "setPositiveButton which = " + which);
                // selectedUri stays null when a custom row is chosen.
                Uri selectedUri = null;
                if (selectedAlarmPosition >= customItemsCount) {
                    ringtoneManager.stopPreviousRingtone();
                    selectedUri = ringtoneManager.getRingtoneUri(selectedAlarmPosition - customItemsCount);
                }
                Constants.LOG.v(AlarmSoundDialog.class, "createAlarmPopup", "setPositiveButton selectedUri = " + selectedUri);
                boolean vibration = vibrationCB.isChecked();
                // Only OK reports a choice; Cancel and the back key just stop the preview.
                onChangeAlarmSound.onChangeAlarmSound(selectedUri, vibration);
            }
        });
        ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                Constants.LOG.v(AlarmSoundDialog.class, "createAlarmPopup", "setOnCancelListener");
                if (selectedAlarmPosition >= customItemsCount) {
                    ringtoneManager.stopPreviousRingtone();
                }
            }
        });
        AlertDialog alertDialog = ab.create();
        // For TYPE_ALARM, inferStreamType yields the alarm stream, so the dialog's volume control
        // targets that stream.
        alertDialog.setVolumeControlStream(ringtoneManager.inferStreamType());
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                // アラームのボリュームを変更する。
                if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && event.getAction() == KeyEvent.ACTION_DOWN) {
                    int prevVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
                    int newVolume = prevVolume;
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        newVolume = prevVolume + 1;
                    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && prevVolume != 0) {
                        newVolume = prevVolume - 1;
                    }

                    Constants.LOG.d(String.format("setOnKeyListener prevVolume=%d, newVolume=%d", prevVolume, newVolume));

                    alarmVolumeSeekBar.setProgress(newVolume);

                    result = true;
                }
                return result;
            }
        });
        alertDialog.setView(view, 0, 0, 0, 0);
        alertDialog.show();
    }

    /**
     * 保存されているURI取得インタフェース
     */
    public interface OnInitAlarmSound {
        public Uri getSavedUri();

        public boolean getSavedVibration();
    }

    /**
     * URI変更完了リスナー
     */
    public interface OnChangeAlarmSound {
        public void onChangeAlarmSound(Uri selectedUri, boolean vibration);
    }
}
