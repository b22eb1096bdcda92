/*
 * Each getter and setter opens the named file through sp(), which prefers MyApplication's context
 * and falls back to the one given to getInstance.
 */
package com.altemex.athena.phone.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.altemex.athena.phone.MyApplication;

/**
 * One preference file. The running application's context is looked up on each call, so a helper
 * made before the application started still works; values are written with commit().
 */
public class SharedPreferenceHelper {
    private final Context context;
    private final String fileName;

    private SharedPreferenceHelper(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    public static SharedPreferenceHelper getInstance(Context context, String fileName) {
        // Each call makes a new helper; helpers made for the same file name read and write the
        // same stored values.
        return new SharedPreferenceHelper(context, fileName);
    }

    private SharedPreferences sp() {
        Context current = MyApplication.getContext();
        // Falls back to the context passed in while the application context is still null.
        return (current != null ? current : context).getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public void saveStringValue(String key, String value) {
        // commit writes on the calling thread before returning, as do the other setters.
        sp().edit().putString(key, value).commit();
    }

    public String getStringValue(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public void saveIntValue(String key, int value) {
        sp().edit().putInt(key, value).commit();
    }

    public int getIntValue(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public void saveBooleanValue(String key, boolean value) {
        sp().edit().putBoolean(key, value).commit();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void saveLongValue(String key, long value) {
        sp().edit().putLong(key, value).commit();
    }

    public long getLongValue(String key) {
        // Unlike the other getters, this one takes no default: a missing key reads as 0.
        return sp().getLong(key, 0);
    }
}
