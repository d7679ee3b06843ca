/*
 * Each alarm mode carries a fixed name string used for lookup. getValueByName searches values()
 * and falls back to VIBRATION for a null or unmatched name.
 */
package com.vellatro.android.timeralarm;

/**
 * 알람 타입 값 리스트
 */
public enum  AlarmType {
	VIBRATION("Vibration"), SILENT("Silent"), VIBRATION_SOUND("VibrationSound"), SOUND("Sound");
	
	private String name;
	
	private AlarmType(String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
	
	public static AlarmType getValueByName(String name){
		AlarmType result = VIBRATION;
		
		for(AlarmType alarmType: values()){
			if(alarmType.getName().equals(name)){
				result = alarmType;
				
				break;
			}
		}
		
		return result;
	}
}
