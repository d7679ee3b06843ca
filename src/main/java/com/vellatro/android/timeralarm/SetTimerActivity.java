/*
 * Lets the user set a countdown alarm, or watch and cancel one that is already running, and picks
 * between those two panels by whether Util reports a started alarm. In set mode, timer and snooze
 * values are loaded from SharedPreferencesManager and shown either in spinners over a preset row
 * or in number pickers when the saved interval index is the custom one. The set button stores
 * those values and sends a SET_ALARM intent to AlarmStandbyService before finishing. In edit mode,
 * a Handler loop redraws the remaining time every REFRESH_DELAY ms from a saved target time;
 * onResume starts the loop and onPause stops it. A receiver registered from onCreate to onDestroy
 * switches modes on alarm-started or reset broadcasts, and the settings dialogs write interval,
 * alarm type, sound and ring duration straight to preferences.
 */
package com.vellatro.android.timeralarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.vellatro.android.timeralarm.Constants.ACTION;
import com.vellatro.android.timeralarm.Constants.ALARM_MANAGER;
import com.vellatro.android.timeralarm.Constants.EXTRA;
import com.vellatro.android.utils.PackageUtil;
import com.vellatro.android.widget.NumberPicker;

import java.util.Calendar;

public class SetTimerActivity extends Activity {

	/**
	 * The spinner and picker fields are assigned only in set mode by initTimerLayout and
	 * initSnoozeDurationLayout; setTimerMode and the set button dereference them, so those init
	 * methods must run first.
	 */
	private Spinner timerSpinner;
	private Spinner snoozeDurationSpinner;
	private NumberPicker customTimerNP;
	private NumberPicker customSnoozeDurationNP;
	private Button cancelAlarmBT;
	private Button setAlarmBT;

	/**
	 * Range given to the custom timer picker, whose postfix text is the minutes string.
	 */
	private static final int MIN_TIMER = 1;
	private static final int MAX_TIMER = 999;
	private static final int MENU_SETTINGS = Menu.FIRST;

	/**
	 * The two values held by enterMode; they are only compared, never used as numbers.
	 */
	private static final int ENTER_MODE_SET = 1000;
	private static final int ENTER_MODE_EDIT = 2000;
	/**
	 * Period in milliseconds between remain-time redraws, and the message id that carries them.
	 */
	private static final long REFRESH_DELAY = 500;
	private static final int MSG_REFRESH_REMAIN_TIME = 0;

	/**
	 * Written by onCreate, the receiver and the cancel button; read by onResume,
	 * onPrepareOptionsMenu and setLayout.
	 */
	private int enterMode;
	/**
	 * Either a row index into Constants.TIMER or CUSTOM_TIMER_IDX; the interval dialog offers
	 * TIMER.length + 1 choices, the last being the custom entry.
	 */
	private int savedTimerIntervalIndex;
	/**
	 * Minutes sent as EXTRA.MIN_TIMER; written by the picker listener, the spinner listener and
	 * setLayout, so the last writer wins.
	 */
	private int selectedTimer;
	private int selectedSnoozeDuration;

	/**
	 * Absolute wall-clock target in millis; refreshRemainTime subtracts the current time from it.
	 */
	private long savedTimer;
	/**
	 * True between onResume and onPause, so the receiver restarts the countdown only while the
	 * screen is in front.
	 */
	private boolean resumed;

	private static final TimerAlarmApplication application = TimerAlarmApplication
			.getInstance();

	/**
	 * Each MSG_REFRESH_REMAIN_TIME message redraws the time and posts the next one, so the loop
	 * keeps running until stopRemainTime removes the pending message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Constants.LOG.v("msg.what : "+msg.what);
			switch (msg.what) {
			case MSG_REFRESH_REMAIN_TIME:
				refreshRemainTime();
				// Exactly one message stays pending per loop; calling startRemainTime twice
				// without a stop would run two loops side by side, which is why the receiver stops
				// before it starts.
				sendEmptyMessageDelayed(MSG_REFRESH_REMAIN_TIME,REFRESH_DELAY);
				break;

			default:
				break;
			}
		};
	};

	private final BroadcastReceiver innerReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Constants.LOG.i("action : " + action);

			// Both actions re-derive the mode from Util instead of inferring it from which action
			// arrived.
			if (ACTION.ALARM_STARTED.equals(action)
					|| ACTION.ALARM_RESET.equals(action)) {
				boolean startedAlarm =Util.isStartedAlarm(SetTimerActivity.this);
				if(startedAlarm){
					enterMode = ENTER_MODE_EDIT;
				}else{
					enterMode = ENTER_MODE_SET;
				}
				// Rebuilds the visible panel for the new mode; setLayout in set mode also calls
				// stopRemainTime, ending any countdown still ticking. In edit mode the countdown
				// starts again from the saved time while the screen is resumed; else onResume starts it.
				setLayout();
				if(enterMode == ENTER_MODE_EDIT && resumed){
					stopRemainTime();
					startRemainTime();
				}
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);

		boolean startedAlarm =Util.isStartedAlarm(SetTimerActivity.this);
		
		if(startedAlarm){
			enterMode = ENTER_MODE_EDIT;
		}else{
			enterMode = ENTER_MODE_SET;
		}
		Constants.LOG.v("enterMode : "+enterMode);
		// Help popups appear only in set mode, and at most one per launch: the settings help
		// first, and the new-features note only once the settings help has been turned off.
		if(enterMode == ENTER_MODE_SET){
			boolean showSettingHelp = SharedPreferencesManager.isShowSettingHelp(SetTimerActivity.this);
			if(!showSettingHelp){
				createSettingHelpPopup();
			}else{
				boolean showNewFeturesHelp = SharedPreferencesManager.isShowNewFeturesHelp(this);
				if(!showNewFeturesHelp){
					createNewFeturesPopup();
				}
			}
		}
		
		// Called after setContentView, because setLayout and the help popup look up views in that
		// layout.
		setLayout();

		registerReceivers();
		// Stores the running version code in preferences on every creation.
		SharedPreferencesManager.setCurrentVerCode(this,PackageUtil.getVersionCode(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// Each return to the front in edit mode restarts the countdown and starts the standby
		// service again.
		if (enterMode == ENTER_MODE_EDIT) {
			startRemainTime();
			Util.startAlarmStandbyService(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		// Runs whatever the mode; removing messages when none are pending does nothing.
		stopRemainTime();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		 // Called before the menu is shown, so the settings item follows the current mode and is
		 // hidden while an alarm runs.
		 MenuItem settingMenu = menu.findItem(MENU_SETTINGS);
		 if (enterMode == ENTER_MODE_SET) {
			 settingMenu.setVisible(true);
		 } else {
			 settingMenu.setVisible(false);
		 }

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(
				Menu.NONE,
				MENU_SETTINGS,
				Menu.NONE,
				R.string.setAlarmActivity_setting);

		// Returning true lets the menu be displayed.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		switch (id) {
		case MENU_SETTINGS:
			createSettingPopup();
			break;
		}
		// Every item counts as handled, including ids other than MENU_SETTINGS.
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
	}
	
	/**
	 * The receiver lives from onCreate to onDestroy rather than only while resumed, so mode
	 * changes that arrive while paused still rebuild the layout.
	 */
	private void registerReceivers(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION.ALARM_STARTED);
		filter.addAction(ACTION.ALARM_RESET);
		registerReceiver(innerReceiver, filter);
	}
	
	private void unregisterReceivers(){
		unregisterReceiver(innerReceiver);
	}

	 /**
	  * Swaps the visible panel for enterMode and can be called repeatedly; each call reattaches
	  * click listeners, and in set mode rereads preferences, so picker values that were never
	  * saved are replaced by the stored ones.
	  */
	 private void setLayout() {
		 Constants.LOG.v("enterMode="+enterMode);
		 
		 Button settingBT = (Button) findViewById(R.id.settingBT);
		 settingBT.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 createSettingPopup();
			 }
		 });
		 if (enterMode == ENTER_MODE_EDIT) {
			 findViewById(R.id.set_timer_content).setVisibility(View.GONE);
			 findViewById(R.id.edit_timer_content).setVisibility(View.VISIBLE);
			 cancelAlarmBT = (Button) findViewById(R.id.cancelAlarmBT);
			 cancelAlarmBT.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 //call AlarmStandbyService to cancel the alarm
					Intent sendIntent = new Intent(SetTimerActivity.this, AlarmStandbyService.class);
					sendIntent.setAction(ACTION.CANCEL_ALARM);
					startService(sendIntent);
					// The mode is switched locally right after the cancel request is sent, without
					// waiting for any broadcast.
					enterMode = ENTER_MODE_SET;
					setLayout();
				 }
			 });
			 settingBT.setVisibility(View.GONE);
		 } else {
			 findViewById(R.id.set_timer_content).setVisibility(View.VISIBLE);
			 findViewById(R.id.edit_timer_content).setVisibility(View.GONE);
			 // These loads must come before setTimerMode, which reads selectedTimer,
			 // selectedSnoozeDuration and the interval index to choose spinner positions or picker
			 // values.
			 setSelectedTimer(SharedPreferencesManager.getTimer(this));
			 setSelectedSnoozeDuration(SharedPreferencesManager.getSnoozeDuration(this));
			 setSavedTimerIntervalIndex(SharedPreferencesManager.getTimerIntervalIdx(this));
			 initTimerLayout();
			 initSnoozeDurationLayout();
			 setTimerMode();

			 setAlarmBT = (Button) findViewById(R.id.setAlarmBT);
			 setAlarmBT.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {

					 // Both pickers are checked before selectedTimer and selectedSnoozeDuration
					 // are read below, even in spinner mode, where the pickers are hidden but
					 // still initialised.
					 customTimerNP.checkValueChanged();
					 customSnoozeDurationNP.checkValueChanged();
					 // call AlarmStandbyService to setAlarm
					 Intent i = new Intent(SetTimerActivity.this, AlarmStandbyService.class);
					 i.setAction(ACTION.SET_ALARM);
					 i.putExtra(EXTRA.ID, Constants.APP_ALARM_ID);
					 i.putExtra(EXTRA.MIN_TIMER, selectedTimer);
					 i.putExtra(EXTRA.ALARM_MANAGER, ALARM_MANAGER.APP);
					 // Saved so the next setLayout restores them; the snooze duration only reaches
					 // preferences and is not put in the intent.
					 SharedPreferencesManager.setTimer(SetTimerActivity.this, selectedTimer);
					 SharedPreferencesManager.setSnoozeDuration(SetTimerActivity.this, selectedSnoozeDuration);
					 startService(i);
					 finish();
				 }
			 });
			 stopRemainTime();
			 settingBT.setVisibility(View.VISIBLE);
		 }

	 }

	 /**
	  * Reads the target time from preferences on each start, so after a reset the new time is
	  * used; the first redraw comes only after one REFRESH_DELAY.
	  */
	 private void startRemainTime() {
		 Constants.LOG.v(SetTimerActivity.class, "startRemainTime", "");
		 setSavedTimer(SharedPreferencesManager.getSavedMillisTime(this));
		 handler.sendEmptyMessageDelayed(
				 MSG_REFRESH_REMAIN_TIME,REFRESH_DELAY);
	 }

	 private void stopRemainTime() {
		 Constants.LOG.v(SetTimerActivity.class, "stopRemainTime", "");
		 handler.removeMessages(MSG_REFRESH_REMAIN_TIME);
	 }

	 private void refreshRemainTime() {
		 Calendar calendar = Calendar.getInstance();
		 long now = calendar.getTimeInMillis();
		 // Goes negative once the target has passed and is handed to Util.getTimeString unchanged;
		 // for example, a target 90000 ms ahead gives 90000.
		 long remainTime = savedTimer - now;
		 Constants.LOG.v(SetTimerActivity.class, "refreshRemainTime", "remainTime : "
				 + remainTime);
		 TextView remainTimeTV = (TextView) findViewById(R.id.remainTimeTV);
		 remainTimeTV.setText(Util.getTimeString(remainTime));
	 }
	 
	 /**
	  * The picker listener writes straight into selectedTimer; the range is set here, before
	  * setTimerMode calls setCurrent.
	  */
	 private void initTimerLayout(){
		 timerSpinner = (Spinner) findViewById(R.id.timerSpinner);
		 customTimerNP = (NumberPicker) findViewById(R.id.customTimerNP);
		 customTimerNP
		 .setOnChangedListener(new NumberPicker.OnChangedListener() {
			 @Override
			 public void onChanged(NumberPicker picker, int oldVal,
					 int newVal) {
				 setSelectedTimer(newVal);
			 }
		 });
		 customTimerNP.setRange(MIN_TIMER, MAX_TIMER);
		 customTimerNP.setRepeat(false);
		 customTimerNP.setPostfixText(getString(R.string.min));
	 }
	 
	 private void initSnoozeDurationLayout(){
		 snoozeDurationSpinner = (Spinner) findViewById(R.id.snoozeDurationSpinner);
		 customSnoozeDurationNP = (NumberPicker) findViewById(R.id.customSnoozeDurationNP);
		 customSnoozeDurationNP
		 .setOnChangedListener(new NumberPicker.OnChangedListener() {
			 @Override
			 public void onChanged(NumberPicker picker, int oldVal,
					 int newVal) {
				 setSelectedSnoozeDuration(newVal);
			 }
		 });
		 customSnoozeDurationNP.setRange(Constants.SNOOZE_DURATION_MIN, Constants.SNOOZE_DURATION_MAX);
		 customSnoozeDurationNP.setRepeat(false);
		 customSnoozeDurationNP.setPostfixText(getString(R.string.min));
	 }

	 /**
	  * A single interval index controls both the timer and snooze widgets: the custom index shows
	  * both pickers preset to the selected values, and any other index rebuilds both spinners.
	  */
	 private void setTimerMode() {
		 if (savedTimerIntervalIndex == Constants.CUSTOM_TIMER_IDX) {
			 customTimerNP.setVisibility(View.VISIBLE);
			 timerSpinner.setVisibility(View.GONE);
			 customTimerNP.setCurrent(selectedTimer);
			 customSnoozeDurationNP.setVisibility(View.VISIBLE);
			 snoozeDurationSpinner.setVisibility(View.GONE);
			 customSnoozeDurationNP.setCurrent(selectedSnoozeDuration);
		 } else {
			 customTimerNP.setVisibility(View.GONE);
			 timerSpinner.setVisibility(View.VISIBLE);
			 setTimerSpinner();
			 customSnoozeDurationNP.setVisibility(View.GONE);
			 snoozeDurationSpinner.setVisibility(View.VISIBLE);
			 setSnoozeDurationSpinner();
		 }
	 }

	 /**
	  * Labels come from the row Constants.TIMER[savedTimerIntervalIndex]. For a row {5, 10, 15}
	  * and selectedTimer 10, position becomes 1; a value missing from the row leaves position at
	  * 0.
	  */
	 private void setTimerSpinner() {
		 Constants.LOG.v("savedTimerIntervalIndex="+savedTimerIntervalIndex);
		 String[] timerText = new String[Constants.TIMER[savedTimerIntervalIndex].length];
		 int position = 0;
		 for (int i = 0; i < Constants.TIMER[savedTimerIntervalIndex].length; i++) {
			 timerText[i] = getResources().getString(
					 R.string.timersText,
					 Constants.TIMER[savedTimerIntervalIndex][i]);
			 if (selectedTimer == Constants.TIMER[savedTimerIntervalIndex][i]) {
				 position = i;
			 }
		 }
		 timerSpinner.setAdapter(new ArrayAdapter<String>(this,
				 R.layout.spinner, timerText));
		 timerSpinner.setSelection(position);
		 timerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			 @Override
			 public void onItemSelected(AdapterView<?> parent, View view,
					 int position, long id) {
				 // The index is read when the callback fires, so it must match the adapter's row;
				 // createTimerIntervalPopup keeps them in step by calling setTimerMode right after
				 // changing it.
				 setSelectedTimer(Constants.TIMER[savedTimerIntervalIndex][position]);
				 Constants.LOG.v(String.format(
						 "position[%d], selectedTimer[%d]", position, selectedTimer));
			 }

			 @Override
			 public void onNothingSelected(AdapterView<?> parent) {
			 }
		 });
	 }
	 
	 /**
	  * Preselects from the stored snooze duration, not from selectedSnoozeDuration; entries equal
	  * to 0 get the not-snooze label instead of a formatted minute count.
	  */
	 private void setSnoozeDurationSpinner() {
		 int snoozeDuration = SharedPreferencesManager.getSnoozeDuration(this);
		 String[] snoozeDurationText = new String[Constants.SNOOZE_DURATION.length];
		 int position = 0;
		 for (int i = 0; i < Constants.SNOOZE_DURATION.length; i++) {
			 if(Constants.SNOOZE_DURATION[i] == 0){
				 snoozeDurationText[i] = getString(R.string.notSnoozeText);
			 }else{
				 snoozeDurationText[i] = getResources().getString(
						 R.string.snoozeText,
						 Constants.SNOOZE_DURATION[i]);
			 }
			 if (snoozeDuration == Constants.SNOOZE_DURATION[i]) {
				 position = i;
			 }
		 }
		 // This local shadows the field but finds the same view.
		 final Spinner snoozeDurationSpinner = (Spinner) findViewById(R.id.snoozeDurationSpinner);
		 snoozeDurationSpinner.setAdapter(new ArrayAdapter<String>(this,
				 R.layout.spinner, snoozeDurationText));
		 snoozeDurationSpinner.setSelection(position);
		 snoozeDurationSpinner
		 .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			 @Override
			 public void onItemSelected(AdapterView<?> parent, View view,
					 int position, long id) {
				 setSelectedSnoozeDuration(Constants.SNOOZE_DURATION[position]);
			 }

			 @Override
			 public void onNothingSelected(AdapterView<?> parent) {
			 }
		 });
	 }

	 /**
	  * Only logs the new configuration; the panels are not rebuilt here.
	  */
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
		 super.onConfigurationChanged(newConfig);
		 Constants.LOG
		 .v(SetTimerActivity.class, "onConfigurationChanged",
				 "newConfig : " + newConfig);

	 }

	 /**
	  * The three items map by index 0 to 2 onto the interval, alarm-type and duration dialogs, and
	  * the list dialog is dismissed after any pick.
	  */
	 private void createSettingPopup() {
		 final String[] items = {
				 getString(R.string.setAlarmActivity_timerInterval),
				 getString(R.string.setAlarmActivity_alarmType),
				 getString(R.string.setAlarmActivity_duration)};
		 AlertDialog.Builder ab = new AlertDialog.Builder(this);
		 ab.setTitle(R.string.setAlarmActivity_setting);
		 ab.setItems(items, new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int whichButton) {
				 if (whichButton == 0) {
					 createTimerIntervalPopup();
				 } else if (whichButton == 1) {
					 createAlarmTypePopup();
				 } else if (whichButton == 2) {
					 createDurationPopup();
				 } else if (whichButton == 3) {
					 String url = getString(R.string.manualURL);
					 Intent i = new Intent(Intent.ACTION_VIEW);
					 i.setData(Uri.parse(url));
					 startActivity(i);
				 }
				 dialog.dismiss();
			 }
		 });
		 ab.show();
	 }

	 /**
	  * Items run vibration, vibration+sound, sound, silent; the stored type is mapped onto that
	  * order, and any type not matched falls back to index 0.
	  */
	 private void createAlarmTypePopup() {
		 final String vibration = getString(R.string.setAlarmActivity_alarmTypeVibration);
		 final String silent = getString(R.string.setAlarmActivity_alarmTypeSilent);
		 final String sound = getString(R.string.setAlarmActivity_alarmTypeSound);
		 final String vibrationSound = String.format("%s+%s",vibration,sound);

		 final String[] items = {vibration,vibrationSound,sound,silent};

		 int savedAlarmTypeIdx = 0;
		 final AlarmType alarmType = SharedPreferencesManager.getAlarmType(this);
		 if (alarmType.equals(AlarmType.SILENT)){
			 savedAlarmTypeIdx = 3;
		 }else if(alarmType.equals(AlarmType.SOUND)){
			 savedAlarmTypeIdx = 2;
		 }else if(alarmType.equals(AlarmType.VIBRATION_SOUND)){
			 savedAlarmTypeIdx = 1;
		 }else{
			 savedAlarmTypeIdx = 0;
		 }

		 AlertDialog.Builder ab = new AlertDialog.Builder(this);
		 ab.setTitle(R.string.setAlarmActivity_setting);

		 ab.setSingleChoiceItems(items, savedAlarmTypeIdx,
				 new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int whichButton) {
				 AlarmType type;
				 // Choices 0 and 3 are saved at once; for 1 and 2 the type is saved only from
				 // onChangeAlarmSound in createAlarmSoundPopup.
				 if (whichButton == 0) {
					 type = AlarmType.VIBRATION;
					 SharedPreferencesManager.setAlarmType(
							 SetTimerActivity.this, type);
				 } else if (whichButton == 1) {
					 type = AlarmType.VIBRATION_SOUND;
					 // show custom alarm sound dialog to choose the alarm sound
					 createAlarmSoundPopup(true);
				 } else if (whichButton == 2) {
					 type = AlarmType.SOUND;
					 // show custom alarm sound dialog to choose the alarm sound
					 createAlarmSoundPopup(false);
				 } else if (whichButton == 3) {
					 type = AlarmType.SILENT;
					 SharedPreferencesManager.setAlarmType(
							 SetTimerActivity.this, type);
				 }
				 dialog.dismiss();
			 }
		 });
		 ab.show();
	 }
	 
	 /**
	  * Shows the guide overlay with an animated arrow behind the dialog; both OK and cancel hide
	  * it again, but only OK with the checkbox ticked turns the help off for later launches.
	  */
	 private void createSettingHelpPopup() {
		 final View guideLL = findViewById(R.id.guideLL);
		 guideLL.setVisibility(View.VISIBLE);
		 final ImageView arrowIV = (ImageView) findViewById(R.id.arrowIV);
		 
		 Animation ani = AnimationUtils.loadAnimation(
				 this, R.anim.blank);
		 arrowIV.startAnimation(ani);

		 View view = getLayoutInflater().inflate(
				 R.layout.alarm_type_help_dialog, null);
		 AlertDialog.Builder ab = new AlertDialog.Builder(this);
		 ab.setTitle(getString(R.string.help));
		 
		 TextView helpMsg = (TextView)view.findViewById(R.id.helpMsg);
		 helpMsg.setText(getString(R.string.setAlarmActivity_settingsHelp));
		 final CheckBox doNotShowAgainCB = (CheckBox)view.findViewById(R.id.doNotShowAgainCB);
		 ab.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 if(doNotShowAgainCB.isChecked()){
					 SharedPreferencesManager.setShowSettingHelp(SetTimerActivity.this, true);
				 }
				 guideLL.setVisibility(View.GONE);
				 arrowIV.clearAnimation();
			 }
		 });
		 ab.setOnCancelListener(new DialogInterface.OnCancelListener() {

			 @Override
			 public void onCancel(DialogInterface dialog) {
				 guideLL.setVisibility(View.GONE);
				 arrowIV.clearAnimation();
			 }
		 });
		 AlertDialog dialog = ab.create();
		 // The dim flag is cleared on the created dialog before it is shown, so the guide stays
		 // visible behind it.
		 dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		 // The custom view is set on the built dialog with zero spacing rather than through the
		 // builder.
		 dialog.setView(view, 0, 0, 0, 0);
		 dialog.show();
	 }
	 
	 private void createNewFeturesPopup() {
		 View view = getLayoutInflater().inflate(
				 R.layout.alarm_type_help_dialog, null);
		 AlertDialog.Builder ab = new AlertDialog.Builder(this);
		 ab.setTitle(getString(R.string.setAlarmActivity_newFeature_title));
		 
		 String text = getString(R.string.setAlarmActivity_newFeature_msg);
		 TextView helpMsg = (TextView)view.findViewById(R.id.helpMsg);
		 // The message is parsed as HTML, and LinkMovementMethod makes any links in it respond to
		 // taps.
		 helpMsg.setText(Html.fromHtml(text));
		 helpMsg.setMovementMethod(LinkMovementMethod.getInstance());
		 
		 final CheckBox doNotShowAgainCB = (CheckBox)view.findViewById(R.id.doNotShowAgainCB);
		 ab.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog, int which) {
				 if(doNotShowAgainCB.isChecked()){
					 SharedPreferencesManager.setShowNewFeturesHelp(SetTimerActivity.this, true);
				 }
			 }
		 });
		 ab.setOnCancelListener(new DialogInterface.OnCancelListener() {

			 @Override
			 public void onCancel(DialogInterface dialog) {
			 }
		 });
		 AlertDialog dialog = ab.create();
		 dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		 dialog.setView(view, 0, 0, 0, 0);
		 dialog.show();
	 }

	 /**
	  * Builds one label per Constants.TIMER row plus a final custom entry at index TIMER.length.
	  */
	 private void createTimerIntervalPopup() {
		 final String[] timerIntervalText = new String[Constants.TIMER.length+1];
		 for (int i = 0; i < Constants.TIMER.length; i++) {
			 String text = "";
			 // Joins a row with commas, so a row {5, 10, 15} becomes "5, 10, 15".
			 for (int j = 0; j < Constants.TIMER[i].length; j++) {
				 int value = Constants.TIMER[i][j];
				 text += value;
				 if (j < Constants.TIMER[i].length - 1) {
					 text += ", ";
				 }
			 }
			 timerIntervalText[i] = text;
		 }
		 timerIntervalText[Constants.TIMER.length] = getString(R.string.custom);

		 AlertDialog.Builder ab = new AlertDialog.Builder(this);
		 ab.setTitle(getString(R.string.setAlarmActivity_timerInterval));
		 ab.setSingleChoiceItems(timerIntervalText,
				 savedTimerIntervalIndex,
				 new DialogInterface.OnClickListener() {
			 public void onClick(DialogInterface dialog,
					 int whichButton) {
				 // Saves the choice and swaps the widgets in place through setTimerMode; this
				 // dialog is reachable only from the set panel, where the widgets it needs have
				 // been initialised.
				 SharedPreferencesManager.setTimerIntervalIdx(
						 SetTimerActivity.this, whichButton);
				 setSavedTimerIntervalIndex(whichButton);
				 setSavedTimer(20L);
				 setTimerMode();
				 dialog.dismiss();
			 }
		 });
		 ab.show();
	 }

	 /**
	  * The flag picks which alarm type is saved when a sound is chosen.
	  */
	 private void createAlarmSoundPopup(final boolean withVibration) {
		 AlarmSoundDialog.OnInitAlarmSound onInitAlarmSound = new AlarmSoundDialog.OnInitAlarmSound() {
			 @Override
			 public boolean getSavedVibration() {
				 return false;
			 }
			 @Override
			 public Uri getSavedUri() {
				 // A missing stored string gives a null Uri instead of a parsed one.
				 Uri result = null;
				 String uriString = SharedPreferencesManager
						 .getAlarmUri(SetTimerActivity.this);
				 if (uriString != null) {
					 result = Uri.parse(uriString);
				 }
				 return result;
			 }
		 };
		 AlarmSoundDialog.OnChangeAlarmSound onChangeAlarmSound = new AlarmSoundDialog.OnChangeAlarmSound() {
			 @Override
			 public void onChangeAlarmSound(Uri uri, boolean vibration) {
				 String uriString = null;
				 // A null Uri is stored as a null string.
				 if (uri != null) {
					 uriString = uri.toString();
				 }
				 Context context = getApplicationContext();
				 SharedPreferencesManager.setAlarmUri(context, uriString);
				 if (withVibration){
					 SharedPreferencesManager.setAlarmType(SetTimerActivity.this,
							 AlarmType.VIBRATION_SOUND);
				 } else {
					 SharedPreferencesManager.setAlarmType(SetTimerActivity.this,
							 AlarmType.SOUND);
				 }
			 }
		 };
		 final AlarmSoundDialog alarmSoundDialog = new AlarmSoundDialog(this,
				 onInitAlarmSound, onChangeAlarmSound);
		 alarmSoundDialog.showAlarmSoundDialog();
	 }

	 private void createDurationPopup() {
		 /*
		  * Duration: 5 - 240
		  * SharedPreference: user-defined duration
		  * 0 - 47 : progress
		  * (progress + 1) * 5 : duration time
		  */
		 View view = getLayoutInflater()
				 .inflate(R.layout.duration_seekbar, null);

		 AlertDialog.Builder ab = new AlertDialog.Builder(this);
		 ab.setTitle(getString(R.string.setAlarmActivity_duration));
		 ab.setView(view);
		 int durationTime = SharedPreferencesManager.getAlarmDuration(getApplicationContext());
		 // Integer division rounds down: with the interval of 5 used above, a stored 62 gives 62 /
		 // 5 - 1 = 11, which is shown as (11 + 1) * 5 = 60 and saved as 60 if OK is pressed.
		 int progress = (durationTime / Constants.DURATION_OF_ALARM_INTERVAL) - 1;
		 Constants.LOG.d(
				 SetTimerActivity.class,
				 "createDurationPopup",
				 String.format("durationTime = %d, progress = %d",
						 durationTime, progress));
		 final TextView durationTV = (TextView)view.findViewById(R.id.durationTV);
		 durationTV.setText(getResources().getString(
				 R.string.setAlarmActivity_duration_time,((progress+1)*Constants.DURATION_OF_ALARM_INTERVAL)));
		 final SeekBar durationSeekBar = (SeekBar)view.findViewById(R.id.durationSeekBar);
		 // The maximum is set before the progress, so the saved progress is not limited by a
		 // smaller default maximum.
		 durationSeekBar.setMax(Constants.DURATION_OF_ALARM_MAX_PROGRESS);
		 durationSeekBar.setProgress(progress);
		 durationSeekBar
		 .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			 @Override
			 public void onStopTrackingTouch(SeekBar seekBar) {
			 }

			 @Override
			 public void onStartTrackingTouch(SeekBar seekBar) {
			 }

			 @Override
			 public void onProgressChanged(SeekBar seekBar, int progress,
					 boolean fromUser) {
				 // Only the label follows the slider while it moves; nothing is stored until OK.
				 durationTV.setText(getResources().getString(
						 R.string.setAlarmActivity_duration_time,((progress+1)*Constants.DURATION_OF_ALARM_INTERVAL)));
			 }
		 });
		 // Cancel and back only log, leaving the stored duration unchanged.
		 ab.setNegativeButton(android.R.string.cancel,
				 new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 Constants.LOG.v(SetTimerActivity.class, "createDurationPopup",
						 "setNegativeButton which = "+which);
			 }
		 });
		 ab.setPositiveButton(android.R.string.ok,
				 new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 // Reads the slider at the moment OK is pressed, not the last value seen by the
				 // listener.
				 int progress = durationSeekBar.getProgress();
				 int value = (progress+1)*Constants.DURATION_OF_ALARM_INTERVAL;

				 Constants.LOG.v(SetTimerActivity.class, "createDurationPopup",
						 "setPositiveButton progress = "+progress);

				 SharedPreferencesManager.setAlarmDuration(getApplicationContext(), value);
			 }
		 });
		 ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
			 @Override
			 public void onCancel(DialogInterface dialog) {
				 Constants.LOG.v(SetTimerActivity.class, "createDurationPopup",
						 "setOnCancelListener");
			 }
		 });
		 AlertDialog alertDialog = ab.create();
		 alertDialog.setView(view, 0, 0, 0, 0);
		 alertDialog.show();
	 }

	 /**
	  * The check time is written before versions are compared, so whatever the result, the next
	  * check waits for a new window to pass.
	  */
	 private void createVersionUpdatePopup() {
		 long savedTime = SharedPreferencesManager.getCheckUpdateTime(this);
		 Calendar savedCalendar = Calendar.getInstance();
		 savedCalendar.setTimeInMillis(savedTime);
		 Calendar currentCalendar = Calendar.getInstance();

		 Constants.LOG.v("savedCalendar="
				 + savedCalendar.getTime().toString());
		 // check for updates at most every 3 days
		 savedCalendar.add(Calendar.DAY_OF_YEAR, 3);
		 Constants.LOG.v("savedCalendar added="
				 + savedCalendar.getTime().toString());
		 Constants.LOG.v("currentCalendar="
				 + currentCalendar.getTime().toString());

		 // True only when the saved time plus three days is strictly earlier than now; a check
		 // done three days and one minute ago passes, one done two days ago does not.
		 boolean isNeedCheckUpdate = savedCalendar.before(currentCalendar);
		 Constants.LOG.i("isNeedCheckUpdate="+isNeedCheckUpdate);
		 if (isNeedCheckUpdate) {
			 SharedPreferencesManager.setCheckUpdateTime(this, currentCalendar.getTimeInMillis());

			 int versionInfo[] = Util.getVersionInfo(this);

			 // Element 0 is the installed version and element 1 the offered one; the dialog
			 // appears only when the offered one is higher.
			 int currentVersion = versionInfo[0];
			 int updateVersion = versionInfo[1];
			 if(currentVersion < updateVersion){
				 View view = getLayoutInflater().inflate(R.layout.version_update_dialog, null);
				 TextView currentVersionTV = (TextView)view.findViewById(R.id.currentVersionTV);
				 currentVersionTV.setText("- "+
						 getResources().getString(R.string.currentVersion, currentVersion));
				 TextView updateVersionTV = (TextView)view.findViewById(R.id.updateVersionTV);
				 updateVersionTV.setText("- "+
						 getResources().getString(R.string.updateVersion, updateVersion));

				 AlertDialog.Builder ab = new AlertDialog.Builder(this);
				 ab.setTitle(R.string.update);
				 ab.setPositiveButton(android.R.string.ok,
						 new DialogInterface.OnClickListener() {

					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						 // OK opens the store page through PackageUtil, while the later button
						 // only closes the dialog.
						 PackageUtil.gotoMarket(getApplicationContext());
					 }
				 });
				 ab.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {

					 @Override
					 public void onClick(DialogInterface dialog, int which) {
					 }
				 });
				 AlertDialog alertDialog = ab.create();
				 alertDialog.setView(view, 0, 0, 0, 0);
				 alertDialog.show();
			 }
		 }
	 }

	 /**
	  * Each setter stores its value and logs it, so every change to these fields can be followed
	  * in the log.
	  */
	 private void setSavedTimerIntervalIndex(int savedTimerIntervalIndex) {
		 this.savedTimerIntervalIndex = savedTimerIntervalIndex;
		 Constants.LOG.v("savedTimerIntervalIndex="+savedTimerIntervalIndex);
	 }

	 private void setSelectedTimer(int selectedTimer) {
		 this.selectedTimer = selectedTimer;
		 Constants.LOG.v("selectedTimer="+selectedTimer);
	 }

	 private void setSelectedSnoozeDuration(int selectedSnoozeDuration) {
		 this.selectedSnoozeDuration = selectedSnoozeDuration;
		 Constants.LOG.v("selectedSnoozeDuration="+selectedSnoozeDuration);
	 }

	 private void setSavedTimer(long savedTimer) {
		 this.savedTimer = savedTimer;
		 Constants.LOG.v("savedTimer="+savedTimer);
	 }

}
