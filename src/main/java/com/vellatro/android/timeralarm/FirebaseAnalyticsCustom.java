package com.vellatro.android.timeralarm;

import android.os.Bundle;
import android.util.Pair;

/**
 * <h1>Firebase Analytics カスタムClass</h1>
 */
public final class FirebaseAnalyticsCustom {

    /**
     * <h2>イベント</h2>
     */
    public static class Event {
        /**
         * アラーム設定
         * <pre>
         * Event parameters:
         *  FirebaseAnalyticsCustom.Param.ALARM_MANAGER
         */
        public final static String ALARM_SET = "alarm_set";

        /**
         * アラームリセット
         * <pre>
         * Event parameters:
         *  FirebaseAnalyticsCustom.Param.ALARM_MANAGER
         */
        public final static String ALARM_RESET = "alarm_reset";

        /**
         * アラームキャンセル
         * <pre>
         * Event parameters:
         *  FirebaseAnalyticsCustom.Param.ALARM_MANAGER
         */
        public final static String ALARM_CANCEL = "alarm_cancel";
    }

    /**
     * <h2>パラメータ</h2>
     */
    public static class Param {
        /** アラームマネージャ */
        public final static String ALARM_MANAGER = "alarm_manager";
    }


    /**
     * <h1>EventBuilder Interface</h1>
     * <pre>
     *  {@link EventBuilder#build}
     *  をオーバーライドしたイベントクラスを作成するためのインターフェース
     * </pre>
     */
    public static interface EventBuilder {
        /**
         * This returns the event name paired with its parameter bundle.
         */
        public Pair<String, Bundle> build();
    }

    /**
     * <h1>AlarmEvent Builder</h1>
     */
    public static class AlarmEventBuilder implements EventBuilder {
        private final String alarmEvent;
        private final String alarmManager;

        /**
         * <h2>コンストラクタ</h2>
         * @param alarmEvent アラームイベント
         * @param alarmManager アラームマネージャ
         */
        public AlarmEventBuilder(String alarmEvent, String alarmManager) {
            this.alarmEvent = alarmEvent;
            this.alarmManager = alarmManager;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Pair<String, Bundle> build() {
            Bundle param = new Bundle();
            // alarmManager is expected to be one of the Constants.ALARM_MANAGER IDs. A null value
            // is stored as-is.
            param.putString(Param.ALARM_MANAGER, alarmManager);

            // The event name is used unchecked. It is meant to be one of the Event constants.
            return Pair.create(alarmEvent, param);
        }
    }

    /**
     * イベント用クラスは隠蔽する
     */
    private FirebaseAnalyticsCustom() {
        // 隠蔽
    }
}
