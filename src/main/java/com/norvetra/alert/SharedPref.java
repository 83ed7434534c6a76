/*
 * Wraps one private SharedPreferences file named "AppSharedPreference". It holds the flash-alert
 * settings plus a few runtime values: call and SMS start times, an SMS id and count, and a battery
 * level. Each getter and setter pair opens the file through the stored Context and reads or writes
 * one key; setters call commit, which writes before returning. All instances use the same file
 * name, so objects made with the constructor and the one from getInstance see each other's writes.
 * Keys that were never written read as false, 0 or null.
 */
package com.norvetra.alert;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    /**
     * Changing this name points every accessor at a different, initially empty file, so all
     * settings fall back to their defaults.
     */
    private String mPrefName = "AppSharedPreference";
    /**
     * Stored values can be read back only under these exact key strings. Each key is always
     * written and read with one type, since SharedPreferences throws ClassCastException when a key
     * is read as a different type than it holds.
     */
    private String BLINK_TIME_DURATION_CALL = "userTimeofCall";
    private String BLINK_TIME_DURATION_SMS = "userTimeofSms";
    private String CALL_START_TIME = "callStartTime";
    private String SMS_START_TIME = "smsStartTime";
    private String BLINK_ON_CALL = "isChecked1";
    private String BLINK_ON_SMS = "isChecked2";
    private String BLINK_ON_LOW_BATTERY = "isChecked3";
    private String TEST_LOW_BATTERY = "isChecked4";
    private String BLINK_STYLE_CALL = "blinkStyle";
    private String BLINK_STYLE_SMS = "blinkStyleSms";
    private String SMS_ID = "smsId";
    private String BLINK_TIME_DURATION_CALL_POS = "blinkDurationOfCallPos";
    private String BLINK_TIME_DURATION_SMS_POS = "blinkDurationOfSmsPos";
    private String SMS_COUNT = "totalSms";
    private String BATTERY_LEVEL = "batteryLevel";
    private String FLASH_ACTIVATION = "isChecked5";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SharedPref sSelf = null;
    /**
     * Every accessor calls getSharedPreferences on this context, so the file is looked up again on
     * each read and write.
     */
    Context mContext;

    public SharedPref(Context context) {
        mContext = context;
    }

    /**
     * The first null check skips the lock once the instance exists, and the second check inside
     * the lock stops two threads from each creating one. Only the first caller's context is kept;
     * the context passed in later calls is ignored.
     */
    public static SharedPref getInstance(Context context) {
        if (sSelf == null) {
            synchronized (SharedPref.class) {
                if (sSelf == null) {
                    sSelf = new SharedPref(context);
                }
            }
        }
        return sSelf;
    }

    /**
     * commit blocks until the value is written, and the boolean it returns is not passed back to
     * the caller; every setter below follows this same pattern.
     */
    public void setFlashActivation(boolean value) {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putBoolean(FLASH_ACTIVATION, value);
        editor.commit();
    }

    public boolean getFlashActivation() {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        // Reads false until the flag has been stored once.
        return info.getBoolean(FLASH_ACTIVATION, false);
    }

    public void setBlinkOnCALL(boolean value) {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putBoolean(BLINK_ON_CALL, value);
        editor.commit();
    }

    public boolean getBlinkOnCALL() {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        return info.getBoolean(BLINK_ON_CALL, false);
    }

    public void setBlinkOnSms(boolean value) {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putBoolean(BLINK_ON_SMS, value);
        editor.commit();
    }

    public boolean getBlinkOnSms() {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        return info.getBoolean(BLINK_ON_SMS, false);
    }

    /**
     * Takes milliseconds; SettingPage passes values such as 120000 for "2 min".
     */
    public void setBlinkTimeLimitCall(long value) {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putLong(BLINK_TIME_DURATION_CALL, value);
        editor.commit();
    }

    public long getBlinkTimeLimitCall() {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        // Returns 0 until a duration is stored, even though the matching position getter's default
        // of 0 corresponds to the "30 sec" entry.
        return info.getLong(BLINK_TIME_DURATION_CALL, 0);
    }

    public void setBlinkTimeLimitForSms(long value) {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putLong(BLINK_TIME_DURATION_SMS, value);
        editor.commit();
    }

    public long getBlinkTimeLimitForSms() {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        return info.getLong(BLINK_TIME_DURATION_SMS, 0);
    }

    /**
     * Stored as a long under its own key, separate from the SMS start time; its meaning is set by
     * the callers.
     */
    public void setCallStartTimeDuration(long value) {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putLong(CALL_START_TIME, value);
        editor.commit();
    }

    public long getCallStartTimeDuration() {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        return info.getLong(CALL_START_TIME, 0);
    }

    /**
     * The SMS counterpart of the call start time, defaulting to 0 when unset.
     */
    public void setSmsStartTimeDuration(long value) {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putLong(SMS_START_TIME, value);
        editor.commit();
    }

    public long getSmsStartTimeDuration() {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        return info.getLong(SMS_START_TIME, 0);
    }

    /**
     * The alert flag that SettingPage's battery toggle writes.
     */
    public void setBlinkOnLowBattery(boolean value) {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putBoolean(BLINK_ON_LOW_BATTERY, value);
        editor.commit();
    }

    public boolean getBlinkOnLowBattery() {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        return info.getBoolean(BLINK_ON_LOW_BATTERY, false);
    }

    /**
     * A separate boolean key from the low-battery alert flag, so setting one never changes the
     * other.
     */
    public void setTestLowBattery(boolean value) {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putBoolean(TEST_LOW_BATTERY, value);
        editor.commit();
    }

    public boolean getTestLowBattery() {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        return info.getBoolean(TEST_LOW_BATTERY, false);
    }

    /**
     * Stores an index into SettingPage's flashType list, 0 to 2 there, and reads as 0 when unset.
     */
    public void setCallStyle(int value) {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putInt(BLINK_STYLE_CALL, value);
        editor.commit();
    }

    public int getCallStyle() {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        return info.getInt(BLINK_STYLE_CALL, 0);
    }

    public void setSmsStyle(int value) {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putInt(BLINK_STYLE_SMS, value);
        editor.commit();
    }

    public int getSmsStyle() {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        return info.getInt(BLINK_STYLE_SMS, 0);
    }

    /**
     * Holds the spinner position paired with the millisecond value from setBlinkTimeLimitCall;
     * SettingPage always writes the two together.
     */
    public void setBlinkDurationCallPosition(int value) {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putInt(BLINK_TIME_DURATION_CALL_POS, value);
        editor.commit();
    }

    public int getBlinkDurationCallPosition() {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        return info.getInt(BLINK_TIME_DURATION_CALL_POS, 0);
    }

    /**
     * The SMS counterpart of the call position, paired with setBlinkTimeLimitForSms.
     */
    public void setBlinkDurationSmsPosition(int value) {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putInt(BLINK_TIME_DURATION_SMS_POS, value);
        editor.commit();
    }

    public int getBlinkDurationSmsPosition() {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        return info.getInt(BLINK_TIME_DURATION_SMS_POS, 0);
    }

    public void setSmsID(String value) {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putString(SMS_ID, value);
        editor.commit();
    }

    public String getSmsID() {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        // Returns null rather than an empty string when no id has been stored.
        return info.getString(SMS_ID, null);
    }

    /**
     * Stores the count as an int, which reads as 0 until it has been written.
     */
    public void setSmsCount(int value) {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putInt(SMS_COUNT, value);
        editor.commit();
    }

    public int getSmsCount() {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        return info.getInt(SMS_COUNT, 0);
    }

    /**
     * Stores the level as an int under its own key; 0 is returned before the first write.
     */
    public void setBatteryLevel(int value) {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = info.edit();
        editor.putInt(BATTERY_LEVEL, value);
        editor.commit();
    }

    public int getBatteryLevel() {
        SharedPreferences info = mContext.getSharedPreferences(mPrefName,
                Context.MODE_PRIVATE);
        return info.getInt(BATTERY_LEVEL, 0);
    }

}
