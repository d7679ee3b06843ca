package com.vellatro.android.timeralarm;

/** Resource IDs for the main package. */
public final class R {
	public static final class anim {
		public static final int blank = 0x7f040000;
	}
	public static final class attr {
	}
	public static final class bool {
		public static final int ga_autoActivityTracking = 0x7f0a0000;
		public static final int ga_reportUncaughtExceptions = 0x7f0a0001;
	}
	public static final class color {
		public static final int background_color = 0x7f080000;
		public static final int dialog_content_text_color = 0x7f080002;
		public static final int line_color = 0x7f080001;
	}
	public static final class dimen {
		public static final int button_height = 0x7f070000;
		public static final int button_textSize = 0x7f070001;
		public static final int spinner_border_marginBottom = 0x7f070002;
		public static final int spinner_border_paddingTopBottom = 0x7f070003;
		public static final int spinner_marginTopBottom = 0x7f070004;
		public static final int spinner_paddingTopBottom = 0x7f070005;
		public static final int spinner_textSize = 0x7f070006;
		public static final int spinner_title_textSize = 0x7f070007;
	}
	public static final class drawable {
		public static final int arrow = 0x7f020000;
		public static final int bg = 0x7f020001;
		public static final int button_gray = 0x7f020002;
		public static final int button_gray_normal = 0x7f020003;
		public static final int button_gray_pressed = 0x7f020004;
		public static final int button_green = 0x7f020005;
		public static final int button_green_normal = 0x7f020006;
		public static final int button_green_pressed = 0x7f020007;
		public static final int button_red = 0x7f020008;
		public static final int button_red_normal = 0x7f020009;
		public static final int button_red_pressed = 0x7f02000a;
		public static final int ic_launcher = 0x7f02000b;
		public static final int ic_play = 0x7f02000c;
		public static final int ic_setting = 0x7f02000d;
		public static final int ic_stop = 0x7f02000e;
		public static final int list_border = 0x7f02000f;
		public static final int notify = 0x7f020010;
		public static final int notify_white = 0x7f020011;
		public static final int number_picker_down = 0x7f020012;
		public static final int number_picker_up = 0x7f020013;
		public static final int setting_icon = 0x7f020014;
		public static final int setting_icon_normal = 0x7f020015;
		public static final int setting_icon_pressed = 0x7f020016;
		public static final int title = 0x7f020017;
		public static final int widget_1x1_preview = 0x7f020018;
		public static final int widget_bg_border_blue = 0x7f020019;
		public static final int widget_bg_border_mint = 0x7f02001a;
		public static final int widget_bg_border_red = 0x7f02001b;
		public static final int widget_bg_white = 0x7f02001c;
	}
	public static final class id {
		public static final int ad = 0x7f0b001e;
		public static final int alarmActivity_resetAlarmBT = 0x7f0b0002;
		public static final int alarmActivity_snoozeBT = 0x7f0b0003;
		public static final int alarmActivity_stopAlarmBT = 0x7f0b0004;
		public static final int alarmTypeSpinner = 0x7f0b0017;
		public static final int alarmVolumeSeekBar = 0x7f0b0006;
		public static final int alarm_content = 0x7f0b0001;
		public static final int arrowIV = 0x7f0b0022;
		public static final int borderArea_01 = 0x7f0b000d;
		public static final int borderArea_02 = 0x7f0b000e;
		public static final int borderArea_03 = 0x7f0b000f;
		public static final int cancelAlarmBT = 0x7f0b001d;
		public static final int cancelButton = 0x7f0b0018;
		public static final int contentArea = 0x7f0b0009;
		public static final int contentRL = 0x7f0b0020;
		public static final int crash_reporting_present = 0x7f0b0000;
		public static final int currentVersionTV = 0x7f0b002e;
		public static final int customSnoozeDurationNP = 0x7f0b0016;
		public static final int customTimerNP = 0x7f0b0015;
		public static final int decrementBT = 0x7f0b0024;
		public static final int doNotShowAgainCB = 0x7f0b0008;
		public static final int durationSeekBar = 0x7f0b001b;
		public static final int durationTV = 0x7f0b001a;
		public static final int edit_timer_content = 0x7f0b001c;
		public static final int guideLL = 0x7f0b0021;
		public static final int helpMsg = 0x7f0b0007;
		public static final int iconIV = 0x7f0b000b;
		public static final int incrementBT = 0x7f0b0028;
		public static final int numberpickerET = 0x7f0b0026;
		public static final int numberpickerPostTV = 0x7f0b0027;
		public static final int numberpickerPreTV = 0x7f0b0025;
		public static final int okButton = 0x7f0b0019;
		public static final int remainTimeTV = 0x7f0b000a;
		public static final int setAlarmBT = 0x7f0b002c;
		public static final int set_timer_content = 0x7f0b0029;
		public static final int settingBT = 0x7f0b0023;
		public static final int settingIconIV = 0x7f0b000c;
		public static final int snoozeDurationSpinner = 0x7f0b002b;
		public static final int spinnerTarget = 0x7f0b002d;
		public static final int timerSpinner = 0x7f0b002a;
		public static final int titleIV = 0x7f0b001f;
		public static final int updateVersionTV = 0x7f0b002f;
		public static final int vibrationCB = 0x7f0b0005;
		public static final int widgetRB = 0x7f0b0012;
		public static final int widgetView = 0x7f0b0011;
		public static final int widget_01 = 0x7f0b0010;
		public static final int widget_02 = 0x7f0b0013;
		public static final int widget_03 = 0x7f0b0014;
	}
	public static final class integer {
		public static final int google_play_services_version = 0x7f0c0000;
	}
	public static final class layout {
		public static final int alarm_content = 0x7f030000;
		public static final int alarm_type_dialog = 0x7f030001;
		public static final int alarm_type_help_dialog = 0x7f030002;
		public static final int alarm_widget_1x1 = 0x7f030003;
		public static final int alarm_widget_set = 0x7f030004;
		public static final int duration_seekbar = 0x7f030005;
		public static final int edit_timer_content = 0x7f030006;
		public static final int main = 0x7f030007;
		public static final int number_picker = 0x7f030008;
		public static final int set_timer_content = 0x7f030009;
		public static final int spinner = 0x7f03000a;
		public static final int version_update_dialog = 0x7f03000b;
	}
	public static final class string {
		public static final int alarmActivity_resetAlarm = 0x7f060001;
		public static final int alarmActivity_snooze = 0x7f060002;
		public static final int alarmActivity_stopAlarm = 0x7f060003;
		public static final int alarmConfirmDialog_cancelExistingAlarm = 0x7f060004;
		public static final int app_name = 0x7f060005;
		public static final int common_google_play_services_unknown_issue = 0x7f060000;
		public static final int currentVersion = 0x7f060006;
		public static final int custom = 0x7f060007;
		public static final int default_web_client_id = 0x7f060032;
		public static final int doNotShowAgain = 0x7f060008;
		public static final int firebase_database_url = 0x7f060033;
		public static final int ga_trackingId = 0x7f060034;
		public static final int gcm_defaultSenderId = 0x7f060035;
		public static final int google_api_key = 0x7f060036;
		public static final int google_app_id = 0x7f060037;
		public static final int google_crash_reporting_api_key = 0x7f060038;
		public static final int google_storage_bucket = 0x7f060039;
		public static final int help = 0x7f060009;
		public static final int later = 0x7f06000a;
		public static final int manualURL = 0x7f06002e;
		public static final int min = 0x7f06000b;
		public static final int newVersion = 0x7f06000c;
		public static final int notSnoozeText = 0x7f06000d;
		public static final int notification_contentText = 0x7f06002d;
		public static final int notification_contentTitle = 0x7f06000e;
		public static final int notification_ongoing_contentText = 0x7f06000f;
		public static final int notification_ongoing_contentTitle = 0x7f060010;
		public static final int notification_tickerText = 0x7f060011;
		public static final int sec = 0x7f060012;
		public static final int setAlarmActivity_alarmType = 0x7f060013;
		public static final int setAlarmActivity_alarmTypeHelp = 0x7f060014;
		public static final int setAlarmActivity_alarmTypeSilent = 0x7f060015;
		public static final int setAlarmActivity_alarmTypeSound = 0x7f060016;
		public static final int setAlarmActivity_alarmTypeVibration = 0x7f060017;
		public static final int setAlarmActivity_alarmTypeVolume = 0x7f060018;
		public static final int setAlarmActivity_alarmTypeWithVibration = 0x7f060019;
		public static final int setAlarmActivity_duration = 0x7f06001a;
		public static final int setAlarmActivity_duration_time = 0x7f06001b;
		public static final int setAlarmActivity_newFeature_msg = 0x7f06002f;
		public static final int setAlarmActivity_newFeature_title = 0x7f060030;
		public static final int setAlarmActivity_setAlarm = 0x7f06001c;
		public static final int setAlarmActivity_setting = 0x7f06001d;
		public static final int setAlarmActivity_settingsHelp = 0x7f06001e;
		public static final int setAlarmActivity_timerInterval = 0x7f06001f;
		public static final int setSnoozeDuration = 0x7f060020;
		public static final int setTimer = 0x7f060021;
		public static final int snoozeText = 0x7f060022;
		public static final int timersText = 0x7f060023;
		public static final int toast_alarm_sound_error = 0x7f060031;
		public static final int toast_cancelAlarm = 0x7f060024;
		public static final int toast_cancelExistingAlarm = 0x7f060025;
		public static final int toast_pressStopAlarm = 0x7f060026;
		public static final int toast_setAlarm = 0x7f060027;
		public static final int toast_stopAlarm = 0x7f060028;
		public static final int update = 0x7f060029;
		public static final int updateNow = 0x7f06002a;
		public static final int updateVersion = 0x7f06002b;
		public static final int widget_1x1_name = 0x7f06002c;
	}
	public static final class style {
		public static final int AppTheme = 0x7f090004;
		public static final int MainTheme = 0x7f090000;
		public static final int Theme_NoTitleBar = 0x7f090001;
		public static final int Theme_Translucent = 0x7f090002;
		public static final int Theme_Translucent_NoTitleBar = 0x7f090003;
		public static final int bg = 0x7f090005;
		public static final int button = 0x7f090006;
		public static final int button_gray = 0x7f090007;
		public static final int button_green = 0x7f090008;
		public static final int button_red = 0x7f090009;
		public static final int dialog_content_text = 0x7f09000a;
		public static final int set_timer_spinner_title = 0x7f09000b;
	}
	public static final class xml {
		public static final int alarm_widget_1x1 = 0x7f050000;
	}
}
