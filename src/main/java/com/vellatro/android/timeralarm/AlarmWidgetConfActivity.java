/*
 * Configuration screen for a 1x1 timer widget. It loads the widget's AlarmData from preferences,
 * or creates a new one, and binds it to pickers for timer and snooze minutes, an alarm type
 * spinner with a sound dialog, and three border style previews. Every control writes straight into
 * alarmData, but only the OK button persists it. OK stores the data as JSON under the widget id,
 * resets the widget and returns RESULT_OK with that id. Cancel finishes without saving.
 */
package com.vellatro.android.timeralarm;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.vellatro.android.timeralarm.Constants.ALARM_MANAGER;
import com.vellatro.android.timeralarm.Constants.EXTRA;
import com.vellatro.android.widget.NumberPicker;

public class AlarmWidgetConfActivity extends Activity {

	private static final TimerAlarmApplication application = TimerAlarmApplication.getInstance();

    private NumberPicker customTimerNP, customSnoozeDurationNP;
    private AlarmData alarmData;
    private View[] widgetList;
    /**
     * Set only by a real touch on the spinner; it keeps the sound dialog from opening on its own.
     */
    private boolean alarmTypeSpinnerTouched;
    private String alarmManager;

	/**
	 * Timer range in minutes; MAX_TIMER is also the upper bound of the snooze picker.
	 */
	private static final int MIN_TIMER = 1;
	private static final int MAX_TIMER = 99;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    Intent intent = getIntent();
	    Bundle extras = intent.getExtras();
	    // Without extras, alarmData stays null and the activity finishes without showing anything.
	    // A missing widget id becomes INVALID_APPWIDGET_ID.
	    if (extras != null) {
	    	int widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            alarmManager = intent.getStringExtra(EXTRA.ALARM_MANAGER);
	        if(alarmManager == null){
	            alarmManager = ALARM_MANAGER.WIDGET_INIT;
            }

	    	String alarmWidgetDataString = SharedPreferencesManager.getAlarmWidgetData(this, widgetId);
	    	// No stored string means a fresh AlarmData for this widget; otherwise the stored JSON
	    	// is parsed.
	    	if(alarmWidgetDataString == null){
	    		alarmData = new AlarmData(widgetId);
	    	}else{
				alarmData = AlarmData.getInstance(alarmWidgetDataString);
	    	}
	    }
	    
	    if(alarmData != null){
			Constants.LOG.d(alarmData);

			// The title feature has to be requested before setContentView, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.alarm_widget_set);
            
            // These setup methods all read alarmData, which is non-null on this path.
            initView();
	    	initCommandButtons();
            initAlarmTypeSpinner();
            initWidgetView();
            
	    }else{
	    	finish();
	    	
	    }
	}
	
	private void initView() {
		customTimerNP = (NumberPicker)findViewById(R.id.customTimerNP);
		customTimerNP.setOnChangedListener(new NumberPicker.OnChangedListener() {
			@Override
			public void onChanged(NumberPicker picker, int oldVal, int newVal) {
				// The picker works in minutes while alarmData stores seconds: 5 becomes 300.
				// Loading divides by 60, so a stored 90 s shows as 1.
				alarmData.setSecTimer(newVal * 60);
			}
		});
		customTimerNP.setRange(MIN_TIMER, MAX_TIMER);
		customTimerNP.setRepeat(false);
		customTimerNP.setPostfixText(getString(R.string.min));
		customTimerNP.setCurrent(alarmData.getSecTimer() / 60);
		
		customSnoozeDurationNP = (NumberPicker)findViewById(R.id.customSnoozeDurationNP);
		customSnoozeDurationNP.setOnChangedListener(new NumberPicker.OnChangedListener() {
			@Override
			public void onChanged(NumberPicker picker, int oldVal, int newVal) {
				// Snooze is stored directly in minutes, with no conversion.
				alarmData.setSnoozeDuration(newVal);
			}
		});
		customSnoozeDurationNP.setRange(Constants.SNOOZE_DURATION_MIN, MAX_TIMER);
		customSnoozeDurationNP.setRepeat(false);
		customSnoozeDurationNP.setPostfixText(getString(R.string.min));
		customSnoozeDurationNP.setCurrent(alarmData.getSnoozeDuration());
	}
	
	private void initCommandButtons(){
    	
    	Button cancelButton = (Button)findViewById(R.id.cancelButton);
    	cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	        	// No result is set, so the host receives the default cancelled result and nothing
	        	// is saved.
	        	finish();
				
			}
		});
    	
		Button okButton = (Button)findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both pickers are checked before alarmData is serialized, since the save below
				// reads alarmData as it stands.
				customTimerNP.checkValueChanged();
				customSnoozeDurationNP.checkValueChanged();
				
		        SharedPreferencesManager.setAlarmWidgetData(getApplicationContext(), alarmData.getId(), alarmData.toJSONString());

				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(AlarmWidgetConfActivity.this);
				// Called after the save, so any read of the stored data while the widget is reset
				// sees the new settings.
				AlarmWidgetProvider1X1.defaultWidget(AlarmWidgetConfActivity.this, appWidgetManager, alarmData.getId());
	        	
				Intent resultValue = new Intent();
	            // A configuration activity hands back the widget id with RESULT_OK so the host
	            // keeps the widget.
	            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, alarmData.getId());
	            setResult(RESULT_OK, resultValue);
				
	            finish();
			}
		});
	}
    
    private void initAlarmTypeSpinner(){
    	Spinner alarmTypeSpinner = (Spinner)findViewById(R.id.alarmTypeSpinner);
    	
        alarmTypeSpinnerTouched = false;
      
        String vibration = getString(R.string.setAlarmActivity_alarmTypeVibration);
        String silent = getString(R.string.setAlarmActivity_alarmTypeSilent);
        String sound = getString(R.string.setAlarmActivity_alarmTypeSound);
        String vibrationSound = String.format("%s+%s", vibration, sound);

    	// The item order fixes the spinner positions: 0 vibration, 1 vibration plus sound, 2
    	// sound, 3 silent. Both the index mapping below and the listener rely on this order.
    	String[] items = {vibration, vibrationSound, sound, silent};
    	
        AlarmType alarmType = alarmData.getAlarmType();
        
    	int savedAlarmTypeIdx = 0;
    	// Any type not matched here, including VIBRATION, maps to position 0.
    	if(alarmType.equals(AlarmType.SILENT)){
    		savedAlarmTypeIdx = 3;
    		
    	}else if(alarmType.equals(AlarmType.SOUND)){
    		savedAlarmTypeIdx = 2;
    		
    	}else if(alarmType.equals(AlarmType.VIBRATION_SOUND)){
    		savedAlarmTypeIdx = 1;
    		
    	}else{
    		savedAlarmTypeIdx = 0;
    		
    	}
    	
        alarmTypeSpinner.setAdapter(new ArrayAdapter(this, R.layout.spinner, items));
        alarmTypeSpinner.setSelection(savedAlarmTypeIdx);
        alarmTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
            	// Positions 0 and 3 set the type at once. Positions 1 and 2 change it only when
            	// the sound dialog reports a choice through onChangeAlarmSound.
            	if(position == 0){
					alarmData.setAlarmType(AlarmType.VIBRATION);
                	
                }else if(position == 1){
                	// The spinner also delivers its initial selection to this listener. Without
                	// the touch flag, a saved sound type would open the dialog as soon as the
                	// screen loads.
                	if(alarmTypeSpinnerTouched){
                		createAlarmSoundPopup(true);
                	}
                	
                }else if(position == 2){
                	if(alarmTypeSpinnerTouched){
                		createAlarmSoundPopup(false);
                	}
                	
                }else if(position == 3){
					alarmData.setAlarmType(AlarmType.SILENT);
                	
                }
               
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        alarmTypeSpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				alarmTypeSpinnerTouched = true;
				// Returning false lets the spinner handle the touch as usual.
				return false;
			}
		});
    }
    
    /**
     * withVibration chooses between VIBRATION_SOUND and SOUND once a sound is picked.
     */
    private void createAlarmSoundPopup(final boolean withVibration){
    	AlarmSoundDialog.OnInitAlarmSound onInitAlarmSound = new AlarmSoundDialog.OnInitAlarmSound() {
			@Override
			public Uri getSavedUri() {
				Uri result = null;

				String uriString = alarmData.getAlarmUriString();
				if(uriString != null){
					result = Uri.parse(uriString);
				}

				return result;
			}

			@Override
			public boolean getSavedVibration() {
				return false;
			}
		};
    	
    	AlarmSoundDialog.OnChangeAlarmSound onChangeAlarmSound = new AlarmSoundDialog.OnChangeAlarmSound() {
			@Override
			public void onChangeAlarmSound(Uri uri, boolean vibration) {
				String uriString = null;
				// A null uri is stored as a null string.
				if(uri != null){
					uriString = uri.toString();
				}

				alarmData.setAlarmUriString(uriString);

				if(withVibration){
					alarmData.setAlarmType(AlarmType.VIBRATION_SOUND);
				}else{
					alarmData.setAlarmType(AlarmType.SOUND);
				}
			}
		};

    	AlarmSoundDialog alarmSoundDialog = new AlarmSoundDialog(this, onInitAlarmSound, onChangeAlarmSound);
    	alarmSoundDialog.showAlarmSoundDialog();
    }
    
    private void initWidgetView(){
    	View widget_01 = findViewById(R.id.widget_01);
    	View widget_02 = findViewById(R.id.widget_02);
    	View widget_03 = findViewById(R.id.widget_03);
    	widgetList = new View[]{ widget_01, widget_02, widget_03 };
    	
    	View.OnClickListener l = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// An unmatched view id falls back to index 0.
				int idx = 0;
				
				switch(v.getId()){
				case R.id.widget_01:
					idx = 0;
					break;
				case R.id.widget_02:
					idx = 1;
					break;
				case R.id.widget_03:
					idx = 2;
					break;
				}
				
				selectWidget(idx);
				// The border is looked up by the same index, so the order of BORDER_LIST must
				// match widget_01 to widget_03.
				alarmData.setBorderResId(Constants.WIDGET_STYLE.BORDER_LIST[idx]);

			}
    	};
    	
    	for(int i = 0; i < widgetList.length; i++){
    		widgetList[i].setOnClickListener(l);
    		
    		// Shows border i inside preview i, so each preview displays its own style.
    		View widgetView = widgetList[i].findViewById(R.id.widgetView);
    		View borderArea = widgetView.findViewById(Constants.WIDGET_STYLE.BORDER_LIST[i]);
    		borderArea.setVisibility(View.VISIBLE);
    	}
    	
    	// The radio that starts checked comes from the saved border resource id.
    	int borderIdx = Constants.WIDGET_STYLE.getIdxByResId(alarmData.getBorderResId());
    	selectWidget(borderIdx);
    }
    
    /**
     * Checks the radio of preview idx and unchecks the others.
     */
    private void selectWidget(int idx){
    	for(int i = 0; i < widgetList.length; i++){
    		RadioButton rb = (RadioButton)widgetList[i].findViewById(R.id.widgetRB);
    		rb.setChecked(i == idx);
		}
    }
}
