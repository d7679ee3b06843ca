/*
 * Reads and writes typed values in one named SharedPreferences file in private mode. A singleton
 * fixes the file name and logger on first use. Every getter opens the file from the given Context,
 * reads with the caller's default and logs the result at debug level. Every setter logs first,
 * then puts one value and commits it. String arrays are stored as a single comma-joined string and
 * split back apart on read.
 */
package com.vellatro.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;

public class PreferenceHelper {

	private static PreferenceHelper instance;
	private LogHelper logHelper;
	private String name;
	
	
	private PreferenceHelper(String name, LogHelper logHelper) {
		this.name = name;
		this.logHelper = logHelper;
	}

	/**
	 * Only the first call's name and logger are kept. A later call with a different name still
	 * gets the first file.
	 */
	public static PreferenceHelper getInstance(String name, LogHelper logHelper) {
		if(PreferenceHelper.instance == null) {
			PreferenceHelper.instance = new PreferenceHelper(name, logHelper);
		}
		return PreferenceHelper.instance;
	}

	/**
	 * The package name is read from the context only when a logger exists. Values are formatted
	 * with %s, so a null String shows as "null".
	 */
	private void log(String functionName, Context context, String key, Object value) {
		if(this.logHelper != null) {
			this.logHelper.d(PreferenceHelper.class, functionName, String.format("context=%s, key=%s, value=%s", context.getPackageName(), key, value));
		}
	}

	
	public boolean getBoolean(Context context, String key, boolean defValue) {
		SharedPreferences pref = context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
		boolean result = pref.getBoolean(key, defValue);
		this.log("getBoolean", context, key, result);
		return result;
	}
	public void setBoolean(Context context, String key, boolean value) {
		this.log("setBoolean", context, key, value);
		SharedPreferences pref = context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key,	value);
		// commit writes to storage synchronously, so the value is persisted before this method
		// returns.
		editor.commit();
	}
	
	public float getFloat(Context context, String key, float defValue) {
		SharedPreferences pref = context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
		float result = pref.getFloat(key, defValue);
		this.log("getFloat", context, key, result);
		return result;
	}
	public void setFloat(Context context, String key, float value) {
		this.log("setFloat", context, key, value);
		SharedPreferences pref = context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat(key,	value);
		editor.commit();
	}
	
	public int getInt(Context context, String key, int defValue) {
		SharedPreferences pref = context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
		int result = pref.getInt(key, defValue);
		this.log("getInt", context, key, result);
		return result;
	}
	public void setInt(Context context, String key, int value) {
		this.log("setInt", context, key, value);
		SharedPreferences pref = context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key,	value);
		editor.commit();
	}
	
	public long getLong(Context context, String key, long defValue) {
		SharedPreferences pref = context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
		long result = pref.getLong(key, defValue);
		this.log("getLong", context, key, result);
		return result;
	}
	public void setLong(Context context, String key, long value) {
		this.log("setLong", context, key, value);
		SharedPreferences pref = context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key,	value);
		editor.commit();
	}

	public String getString(Context context, String key, String defValue) {
		SharedPreferences pref = context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
		String result = pref.getString(key, defValue);
		this.log("getString", context, key, result);
		return result;
	}
	public void setString(Context context, String key, String value) {
		this.log("setString", context, key, value);
		SharedPreferences pref = context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key,	value);
		editor.commit();
	}


	/**
	 * Joins the elements with commas and no escaping, so {"a","b"} is stored as "a,b". An element
	 * that contains a comma comes back from getList as two elements. An empty array is stored as
	 * "".
	 */
	public void setList(Context context, String key, String[] valueList) {
		this.log("setList", context, key, Arrays.toString(valueList));
		SharedPreferences pref = context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<valueList.length; i++) {
			if(i != 0) {
				sb.append(",");
			}
			sb.append(valueList[i]);
		}
		editor.putString(key, sb.toString());
		editor.commit();
	}
	/**
	 * A missing key and an empty string both yield defValue, so a list saved from an empty array
	 * reads back as defValue rather than as an empty array. String.split drops trailing empty
	 * strings, so {"a","",""} stored as "a,," reads back as {"a"}.
	 */
	public String[] getList(Context context, String key, String[] defValue) {
		SharedPreferences pref = context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
		String str = pref.getString(key, null);
		String[] value = defValue;
		if((str != null) && !str.equals("")) {
			value = str.split(",");
		}
		this.log("getString", context, key, Arrays.toString(value));
		return value;
	}
	
	/**
	 * Returns true for any stored key, whatever type its value has.
	 */
	public boolean contains(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(this.name, Context.MODE_PRIVATE);
		boolean result = pref.contains(key);
		this.log("contains", context, key, result);
		return result;
	}

}
