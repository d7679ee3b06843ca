/*
 * Holds the settings of one alarm and moves them between components, as a Parcelable in intents
 * and as a JSON string in preferences. The parcel carries a fixed sequence of fields, with the
 * alarm type sent by its name; writeToParcel and the Parcel constructor must keep the same order.
 * The JSON form carries a "ver" number so getInstance can read older strings. Version 1 fields are
 * read for any ver of 1 or more, and borderResId only from ver 2; otherwise the constructor's
 * default stays.
 */
package com.vellatro.android.timeralarm;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmData implements Parcelable {

    /** Default Alarm Version */
    private static final int VER = 2;

    private int id;
    private int secTimer;
    private long millisTime;
    private String alarmUriString;
    private int snoozeDuration;
    private AlarmType alarmType;
    private int borderResId;

    /**
     * Uses secTimer 1200, no time, no URI, vibration only and no snooze.
     */
    public AlarmData(int id) {
        this(id, 1200);
    }

    public AlarmData(int id, int secTimer) {
        this(id, secTimer, 0, null, AlarmType.VIBRATION, 0);
    }

    public AlarmData(int id, int secTimer, long millisTime, String alarmUriString, AlarmType alarmType, int snoozeDuration) {
        setId(id);
        setSecTimer(secTimer);
        setMillisTime(millisTime);
        setAlarmUriString(alarmUriString);
        setSnoozeDuration(snoozeDuration);
        setAlarmType(alarmType);
        // Every new instance starts with this border, which a ver-2 JSON string may replace.
        setBorderResId(R.id.borderArea_01);
    }

    /**
     * Reads in exactly the order writeToParcel writes: int, long, string, int, string, int.
     * Changing one side without the other shifts every later field.
     */
    public AlarmData(Parcel src) {
        setId(src.readInt());
        setMillisTime(src.readLong());
        setAlarmUriString(src.readString());
        setSnoozeDuration(src.readInt());
        setAlarmType(src.readString());
        setBorderResId(src.readInt());
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getId());
        dest.writeLong(getMillisTime());
        dest.writeString(getAlarmUriString());
        dest.writeInt(getSnoozeDuration());
        dest.writeString(getAlarmType().getName());
        dest.writeInt(getBorderResId());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getMillisTime() {
        return millisTime;
    }

    public void setMillisTime(long millisTime) {
        this.millisTime = millisTime;
    }

    public String getAlarmUriString() {
        return alarmUriString;
    }

    public void setAlarmUriString(String uri) {
        this.alarmUriString = uri;
    }

    public int getSnoozeDuration() {
        return snoozeDuration;
    }

    public void setSnoozeDuration(int snoozeInterval) {
        this.snoozeDuration = snoozeInterval;
    }

    public AlarmType getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(AlarmType alarmType) {
        this.alarmType = alarmType;
    }

    /**
     * Converts a stored name back to its enum through AlarmType.getValueByName; the parcel and
     * JSON readers both use it.
     */
    public void setAlarmType(String alarmTypeName) {
        this.alarmType = AlarmType.getValueByName(alarmTypeName);
    }

    public int getSecTimer() {
        return secTimer;
    }

    public void setSecTimer(int secTimer) {
        this.secTimer = secTimer;
    }

    public int getBorderResId() {
        return borderResId;
    }

    public void setBorderResId(int borderResId) {
        this.borderResId = borderResId;
    }

    @Override
    public String toString() {
        return "[AlarmData] id: " + getId() + ", secTimer: " + getSecTimer() + ", millisTime: " + getMillisTime() + ", alarmUriString: "
               + getAlarmUriString() + ", snoozeDuration: " + getSnoozeDuration() + ", alarmType: " + getAlarmType()
               + ", borderResId: " + getBorderResId();
    }

    public String getTimeString() {
        return getTimeString(getMillisTime());
    }

    /**
     * Formats with the pattern year.month.day hour:minute:second in 24-hour time, in the device's
     * default time zone.
     */
    public static String getTimeString(long time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREAN);
        Date date = new Date(time);
        String str = formatter.format(date);
        return str;
    }

    /**
     * Returns null when the string is not valid JSON, a required key is missing or of the wrong
     * type, or ver is below 1. A JSONException is only printed.
     */
    public static AlarmData getInstance(String jsonString) {
        AlarmData alarmData = null;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            int ver = jsonObject.getInt("ver");
            if (ver >= 1) {
                int id = jsonObject.getInt("id");
                int secTimer = jsonObject.getInt("secTimer");
                long millisTime = jsonObject.getLong("millisTime");
                String alarmUriString = jsonObject.getString("alarmUriString");
                // Reverses toJSONString's encoding of a missing URI as the text "null".
                if (alarmUriString.equals("null")) {
                    alarmUriString = null;
                }
                int snoozeDuration = jsonObject.getInt("snoozeDuration");
                AlarmType alarmType = AlarmType.getValueByName(jsonObject.getString("alarmType"));

                alarmData = new AlarmData(id, secTimer, millisTime, alarmUriString, alarmType, snoozeDuration);
            }

            // Relies on the block above having built alarmData, which holds because any ver of 2
            // or more is also at least 1.
            if (ver >= 2) {
                alarmData.setBorderResId(jsonObject.getInt("borderResId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Constants.LOG.d(alarmData);
        return alarmData;
    }

    /**
     * Always writes ver 2 with every field, so getInstance reads back the border too; returns null
     * if a put fails.
     */
    public String toJSONString() {
        String result = null;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ver", VER);
            jsonObject.put("id", id);
            jsonObject.put("secTimer", secTimer);
            jsonObject.put("millisTime", millisTime);
            // a missing uri is stored as the text "null"
            String uriString = alarmUriString;
            if (uriString == null) {
                uriString = "null";
            }
            jsonObject.put("alarmUriString", uriString);
            jsonObject.put("snoozeDuration", snoozeDuration);
            jsonObject.put("alarmType", alarmType.getName());

            jsonObject.put("borderResId", borderResId);

            result = jsonObject.toString();
            Constants.LOG.d("result=" + result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static final Parcelable.Creator<AlarmData> CREATOR = new Parcelable.Creator<AlarmData>() {
        @Override
        public AlarmData createFromParcel(Parcel parcel) {
            return new AlarmData(parcel);
        }

        @Override
        public AlarmData[] newArray(int size) {
            return new AlarmData[size];
        }
    };
}
