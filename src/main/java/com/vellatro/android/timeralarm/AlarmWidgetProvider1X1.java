/*
 * Draws a 1x1 home-screen timer widget in one of three alarm states (IDLE, RINING, WAIT) and wires
 * its taps to the matching next step. The launcher's update callback goes through both
 * defaultWidget overloads, which load each widget's AlarmData through Util, cache it in the static
 * map keyed by widget id, and render it as IDLE. updateWidget is public and static, so other
 * components can redraw a widget directly; if the map has no entry for that id, it reloads the
 * data itself. The map is cleared in onEnabled and onDisabled, so nothing cached outlives the
 * first or last widget instance.
 */
package com.vellatro.android.timeralarm;

import static com.vellatro.android.timeralarm.Constants.LOG;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.vellatro.android.timeralarm.Constants.ACTION;
import com.vellatro.android.timeralarm.Constants.ALARM_MANAGER;
import com.vellatro.android.timeralarm.Constants.EXTRA;

import java.util.HashMap;

/**
 * ウィジェット_1x1のProvider
 */
public class AlarmWidgetProvider1X1 extends AppWidgetProvider {
    /** クラス名 */
    public static final String CLASS_NAME = AlarmWidgetProvider1X1.class.getName();
    /** パッケージ名 */
    public static final String PKG_NAME = AlarmWidgetProvider1X1.class.getPackage().getName();
    /** このクラスの ComponentName */
    public static final ComponentName THIS_APPWIDGET_COMPONENT =
            new ComponentName(PKG_NAME, CLASS_NAME);
    /** AppWidgetID とアラームデータのマップ */
    private static HashMap<Integer, AlarmData> WIDGET_ALARM_DATA_MAP = new HashMap<Integer, AlarmData>();


    @Override
    public void onReceive(Context context, Intent intent) {
        // The base call must come first so the standard widget broadcasts still reach onUpdate,
        // onEnabled and onDisabled; the rest of this method only logs.
        super.onReceive(context, intent);
        if(null != intent) {
            String action = intent.getAction();
            // Reads 0 when the intent carries no ID extra.
            int widgetId = intent.getIntExtra(EXTRA.ID, 0);

            LOG.d("action=" + action);
            LOG.d("widgetId=" + widgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance of this widget is placed, so the cache starts empty.
        super.onEnabled(context);

        // マップをクリア
        WIDGET_ALARM_DATA_MAP.clear();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every id the launcher passes is reset to the idle display with its saved timer.
        LOG.d("");

        defaultWidget(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs after the last instance is removed, dropping every cached entry.
        super.onDisabled(context);

        // マップをクリア -> Remove Widget
        WIDGET_ALARM_DATA_MAP.clear();
    }

    /**
     * Remote Viewを取得
     * @param context コンテキスト
     * @return Remote View
     */
    private static RemoteViews getRemoteViews(Context context) {
        // A fresh RemoteViews is built on each call, so updateWidget must set every visibility,
        // text and click target again rather than rely on earlier state.
        return new RemoteViews(context.getPackageName(), R.layout.alarm_widget_1x1);
    }

    /**
     * 全体ウィジェット初期化
     * @param context コンテキスト
     * @param appWidgetManager AppWidgetManager
     * @param appWidgetIds App Widget IDs
     */
    private void defaultWidget(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // An empty id array makes the loop do nothing.
        int N = appWidgetIds.length;
        LOG.d("N = " + N);

        // Perform this loop procedure for each Widget that belongs to this provider
        for(int i = 0; i < N; i ++) {
            int appWidgetId = appWidgetIds[i];
            defaultWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * ウィジェット初期化
     * @param context コンテキスト
     * @param appWidgetManager AppWidgetManager
     * @param appWidgetId ID of the App
     */
    public static void defaultWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Rebuilds one widget from its stored settings into the idle state; used by the array
        // overload and callable from elsewhere.
        LOG.d("appWidgetId = " + appWidgetId);

        // ウィジェットに設定されたアラームデータを取得
        AlarmData alarmData = Util.getAlarmData(context, appWidgetId);
        // アラームデータ格納マップを更新(念のため)
        WIDGET_ALARM_DATA_MAP.remove(appWidgetId);
        // The idle minutes handed to updateWidget come from getSecTimer() / 60 with integer
        // division, so 150 seconds shows as 2 minutes.
        WIDGET_ALARM_DATA_MAP.put(appWidgetId, alarmData);

        // ウィジェットを更新
        updateWidget(context, appWidgetManager, appWidgetId, AlarmState.IDLE, alarmData.getSecTimer() / 60, 0);
    }

    /**
     * アラーム鳴動中のウィジェットを更新
     * @param context コンテキスト
     * @param appWidgetManager AppWidgetManager
     * @param widgetId アラーム設定されたウィジェットID
     */
    public static void updateWidgetRining(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        // Shows the stop icon and the border with a zero time text, since minTimer is passed as 0.
        updateWidget(context, appWidgetManager, widgetId, AlarmState.RINING, 0, 0);
    }

    /**
     * ウィジェットを更新
     * @param context コンテキスト
     * @param appWidgetManager AppWidgetManager
     * @param widgetId アラーム設定されたウィジェットID
     * @param alarmState アラーム状態
     * @param minTimer タイマー(分)
     * @param remainTime 残り時間(ミリ秒)
     */
    public static void updateWidget(Context context, AppWidgetManager appWidgetManager,
            int widgetId, AlarmState alarmState, int minTimer, long remainTime) {
        // Resets the settings icon and the first border to hidden, then the state branch decides
        // what is shown; a state matching none of the three keeps the play icon and empty text.
        LOG.d("widgetId=" + widgetId + "/alarmState=" + alarmState);

        // Remote Viewを取得
        RemoteViews views = getRemoteViews(context);
        int iconIV = R.drawable.ic_play;
        String remainTimeText = "";
        // アラーム設定の View は非表示 -> IDLE の場合のみ表示する
        views.setViewVisibility(R.id.settingIconIV, View.GONE);
        // Border Area は非表示 -> アラーム開始中のみ表示する
        views.setViewVisibility(R.id.borderArea_01, View.GONE);

        // アラームデータを取得
        AlarmData data = WIDGET_ALARM_DATA_MAP.get(widgetId);
        // Covers calls that arrive before defaultWidget has filled the map, for example right
        // after onEnabled or onDisabled cleared it.
        if(null == data) {
            data = Util.getAlarmData(context, widgetId);
            // マップが初期化されていなかった場合のため、
            // ここでもマップに格納しておく。
            WIDGET_ALARM_DATA_MAP.put(widgetId, data);
        }
        // ウィジェットのボーダー View ID
        int borderResId = data.getBorderResId();

        // Idle shows the configured minutes, turned into milliseconds for Util, plus the settings
        // icon, and hides the chosen border.
        if(AlarmState.IDLE.equals(alarmState)) {
            remainTimeText = Util.getTimeStringWithMin(minTimer * 60 * 1000);
            views.setViewVisibility(R.id.settingIconIV, View.VISIBLE);
            views.setViewVisibility(borderResId, View.GONE);
        } else if(AlarmState.RINING.equals(alarmState)) {
            remainTimeText = Util.getTimeStringWithMin(minTimer * 60 * 1000);
            iconIV = R.drawable.ic_stop;
            views.setViewVisibility(borderResId, View.VISIBLE);
        } else if(AlarmState.WAIT.equals(alarmState)) {
            remainTimeText = Util.getTimeStringWithMin(remainTime);
            iconIV = R.drawable.ic_stop;
            // remainTime / 500 counts half seconds, so the border flips with each 500 ms step:
            // 2300 ms gives 4 (shown), 2700 ms gives 5 (hidden).
            int secHalf = (int) (remainTime / 500);
            if(secHalf % 2 == 0) {
                views.setViewVisibility(borderResId, View.VISIBLE);
            } else {
                views.setViewVisibility(borderResId, View.GONE);
            }
        }

        // Click targets are attached to the same RemoteViews before it is pushed, so they reflect
        // the state just drawn.
        linkButtons(context, appWidgetManager, views, widgetId, alarmState, minTimer);

        // 残り時間を表示
        views.setTextViewText(R.id.remainTimeTV, remainTimeText);
        views.setImageViewResource(R.id.iconIV, iconIV);

        // Update Widget
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    /**
     * Widget パーツにリンク登録
     * @param context コンテキスト
     * @param appWidgetManager AppWidgetManager
     * @param views RemoteViews
     * @param widgetId App Widget Id
     * @param alarmState アラーム状態
     * @param minTimer Timer(min)
     */
    private static void linkButtons(Context context, AppWidgetManager appWidgetManager,
            RemoteViews views, int widgetId, AlarmState alarmState, int minTimer) {
        // The settings icon always opens the configuration activity; what a tap on the content
        // area does depends on alarmState.
        LOG.d("widgetId=" + widgetId + "/alarmState=" + alarmState);

        //ウィジェット設定Activityを起動するためのIntentを作成
        Intent intent = new Intent(context, AlarmWidgetConfActivity.class);
        // The configuration activity is told which widget it edits and that the request comes from
        // the 1x1 widget.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.putExtra(EXTRA.ALARM_MANAGER, ALARM_MANAGER.WIDGET_1X1);
        // The widget id is passed as the request code, so each widget instance gets its own
        // PendingIntent rather than sharing one.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // to connect widget Buttons
        views.setOnClickPendingIntent(R.id.settingIconIV, pendingIntent);

        // Stays null when alarmState is none of IDLE, RINING or WAIT.
        PendingIntent contentPendingIntent = null;
        if(AlarmState.IDLE.equals(alarmState)) {
            Intent sendIntent = new Intent(context, AlarmConfirmDialog.class);
            sendIntent.putExtra(EXTRA.ID, widgetId);
            sendIntent.putExtra(EXTRA.ALARM_MANAGER, ALARM_MANAGER.WIDGET_1X1);
            sendIntent.putExtra(EXTRA.MIN_TIMER, minTimer);
            // Idle tap opens the confirmation dialog with the widget id and timer minutes; the
            // same request code as the settings intent still gives a separate PendingIntent
            // because the target component differs.
            contentPendingIntent = PendingIntent.getActivity(context, widgetId, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if(AlarmState.RINING.equals(alarmState)) {
            // Ringing tap sends an implicit STOP_ALARM broadcast with a toast flag and no widget
            // id extra.
            Intent sendIntent = new Intent(ACTION.STOP_ALARM);
            sendIntent.putExtra(EXTRA.TOAST, true);
            sendIntent.putExtra(EXTRA.ALARM_MANAGER, ALARM_MANAGER.WIDGET_1X1);
            contentPendingIntent = PendingIntent.getBroadcast(context, widgetId, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else if(AlarmState.WAIT.equals(alarmState)) {
            // Waiting tap asks AlarmStandbyService to cancel the pending alarm.
            Intent sendIntent = new Intent(context, AlarmStandbyService.class);
            sendIntent.setAction(ACTION.CANCEL_ALARM);
            contentPendingIntent = PendingIntent.getService(context, widgetId, sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // to connect widget Buttons
        views.setOnClickPendingIntent(R.id.contentArea, contentPendingIntent);
    }
}
