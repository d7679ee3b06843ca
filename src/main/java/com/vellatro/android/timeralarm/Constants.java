/*
 * Holds the app-wide constants: debug switches, the ALARM_MANAGER tags that mark whether an alarm
 * came from a notification, a widget or the app, the Intent action names (all sharing one prefix)
 * and extra keys, the timer and snooze tables, and the widget border views. The nested
 * ALARM_MANAGER, ACTION and EXTRA classes only hold compile-time String constants, so callers
 * reach them through the class name without an instance. TIMER lists four preset rows of minute
 * choices, and CUSTOM_TIMER_IDX is TIMER.length, 4, the index one past the last preset that stands
 * for a custom timer. WIDGET_STYLE maps border view ids to list positions both ways, and LOG is
 * one shared logger whose settings the static block logs once, when the class is first loaded.
 */
package com.vellatro.android.timeralarm;

import com.vellatro.android.utils.LogHelper;

/**
 * 定数
 */
public class Constants {
    /**
     * テストモードかどうか<br/>
     * Set this to false for Release Ver.
     */
	public static final boolean TEST_MODE = false;
    /** タイマーのテストモード(秒) for debug */
    public static final boolean TEST_MODE_SECOND_TIMER = false;

    /** タイマーのテストモード(ViratorOff) for debug */
    public static final boolean TEST_MODE_VIBRATOR_OFF = false;


    //================================================================//
    /*                                                                *
     *                          ID の定義                             *
     *                                                                */
    //================================================================//
    /** ID 定義 */
    public class ALARM_MANAGER {
        /** Notificationによるアラーム */
        public static final String NOTIFICATION = "NOTIFICATION";
        /** Widgetによるアラーム(初期値) */
        public static final String WIDGET_INIT = "WIDGET_INIT";
        /** WidgetMgr:Widgetによるアラーム(1x1) */
        public static final String WIDGET_1X1 = "WIDGET_1X1";
        /** APPによるアラーム */
        public static final String APP = "APP";
    }
    /** App Alarm ID */
    public static final int APP_ALARM_ID = 0;


    //================================================================//
    /*                                                                *
     *                          Intent                                *
     *                           ・Action/Extra の定義                *
     *                                                                */
    //================================================================//
    /** Action 定義 */
    public class ACTION {
        /** Action Prefix */
        private static final String ACTION_PREFIX = "com.vellatro.android.action";
        /** Timerを設定する Activityの開始用Action */
        public static final String SETTIMER_ACTIVITY = ACTION_PREFIX + ".SETTIMER_ACTIVITY";
        /** アラームをリセット(起動時) */
        public static final String RESET_ALARM = ACTION_PREFIX + ".RESET_ALARM";
        /** アラームを設定 */
        public static final String SET_ALARM = ACTION_PREFIX + ".SET_ALARM";
        /** アラームを待機 */
        public static final String START_ALARM = ACTION_PREFIX + ".START_ALARM";
        /** アラームをリセット(アラーム鳴動中) */
        public static final String ALARM_RESET = ACTION_PREFIX + ".ALARM_RESET";
        /** アラームを停止 */
        public static final String STOP_ALARM = ACTION_PREFIX + ".STOP_ALARM";
        /** アラームのキャンセル */
        public static final String CANCEL_ALARM = ACTION_PREFIX + ".CANCEL_ALARM";
        /** アラームの終了 */
        public static final String FINISH_ALARM = ACTION_PREFIX + ".FINISH_ALARM";
        /** アラーム処理(Service) */
        public static final String ALARM_SERVICE = ACTION_PREFIX + ".ALARM_SERVICE";
        /**
         * Alarm Activity の開始用Action<br/>
         * Alarm Activity からのアラーム停止は App Alarm のみ
         */
        public static final String ALARM_ACTIVITY = ACTION_PREFIX + ".ALARM_ACTIVITY";
        /** アラーム開始(鳴らす) */
        public static final String ALARM_STARTED = ACTION_PREFIX + ".ALARM_STARTED";
        /** アラーム停止 */
        public static final String ALARM_STOPPED = ACTION_PREFIX + ".ALARM_STOPPED";
        /** Widgetの更新 */
        public static final String UPDATE_WIDGET = ACTION_PREFIX + ".UPDATE_WIDGET";
    }
    /** Extra 定義 */
    public class EXTRA {
        /** アラームマネージャ(通知から or ウィジェットからの区別) */
        public static final String ALARM_MANAGER = "ALARM_MANAGER";
        /** ID(Widget ID) */
        public static final String ID = "ID";
        /** 分設定のタイマー時間 */
        public static final String MIN_TIMER = "MIN_TIMER";
        /** スヌーズ */
        public static final String SNOOZE_DURATION = "SNOOZE_DURATION";
        /** 確認ダイアログの結果 */
        public static final String RESULT = "RESULT";
        /** アラーム時間 */
        public static final String ALARM_DATA = "ALARM_DATA";
        /** スヌーズ設定時・停止時のToast表示 */
        public static final String TOAST = "TOAST";
    }


    //================================================================//
    /*                                                                *
     *                      ★★★ アラームの定義                   *
     *                                                                */
    //================================================================//
    /** デフォルトのタイマー */
    public static final int DEFAULT_TIMER = 20;

    /** スヌーズを設定しない場合 */
    public static final int NONE_SNOOZE_DURATION = 0;
    /** スヌーズの最小値 */
    public static final int SNOOZE_DURATION_MIN = 0;
    /** スヌーズの最大値 */
    public static final int SNOOZE_DURATION_MAX = 30;
    /** スヌーズの時間表示テーブル */
    public static final int[] SNOOZE_DURATION = new int[] {0, 5, 10, 20, 30};

    /** アラームの時間設定 プログレスバー インターバル */
    public static final int DURATION_OF_ALARM_INTERVAL = 5;
    /** アラームの時間設定 デフォルトの時間(min) */
    public static final int DURATION_OF_ALARM_DEFAULT = DEFAULT_TIMER;
    /** アラームの時間設定 プログレスバーの最大値 */
    public static final int DURATION_OF_ALARM_MAX_PROGRESS = 47;

    /** タイマーの選択肢 */
    public static final int[][] TIMER = new int[][] {
        new int[] {5, 10, 20, 30, 40, 50, 60},
        new int[] {5, 10, 15, 20, 25, 30, 35},
        new int[] {5, 10, 15, 20, 30, 40, 60},
        new int[] {20, 60, 75, 90, 105, 120, 180},
    };
    /** カスタムタイマーのIDX(タイマーの選択肢の次) */
    public static final int CUSTOM_TIMER_IDX = TIMER.length;


    //================================================================//
    /*                                                                *
     *                  ★★★ ウィジェット形式の定義                   *
     *                                                                */
    //================================================================//
    /** ウィジェットのデザイン */
    public static class WIDGET_STYLE {
        /** ボーダー区切り線ID */
        public static final int[] BORDER_LIST = new int[] {
            R.id.borderArea_01, R.id.borderArea_02, R.id.borderArea_03
        };

        /**
         * ボーダー区切り線のIDを取得
         * @param idx IDX
         * @return View ID
         */
        public static int getBorderByIdx(int idx) {
            // Valid idx values are 0 to 2, matching the three entries; any other value throws
            // ArrayIndexOutOfBoundsException.
            return BORDER_LIST[idx];
        }

        /**
         * ボーダー区切り線のIDを元に、ListのIDXを取得
         * @param resId View ID
         * @return IDX
         */
        public static int getIdxByResId(int resId) {
            // Starts at 0 so an id not in the list returns the same index as borderArea_01, with
            // no separate not-found value.
            int idx = 0;

            // Find
            for(int i = 0; i < BORDER_LIST.length; i ++) {
                // A linear scan over the three ids is enough here; the first match wins.
                if(resId == BORDER_LIST[i]) {
                    idx = i;
                    // Stops at the first match, so duplicate ids in the list would always resolve
                    // to the lower index.
                    break;
                }
            }

            // For every listed id, getBorderByIdx(getIdxByResId(id)) returns that id; for example
            // borderArea_03 gives 2 and index 2 gives borderArea_03 again.
            return idx;
        }
    }


    //================================================================//
    /*                                                                *
     *                      ★★★ ログの定義                        *
     *                                                                */
    //================================================================//
    /** LogHelper(設定は INFO) for main package */
    public static final LogHelper LOG = LogHelper.getInstance("TimerAlarm", android.util.Log.INFO);
	static {
	    // Show Settings
        Constants.LOG.d("\n=== LOG ===\n" + Constants.LOG);
	}
}
