/*
 * Wraps one private preferences file, reached through the application instance, behind a single
 * shared instance. Every getter reads the raw stored object and converts it, so a key written as a
 * string can be read as a number or a boolean. A missing key gives "", 0 or false, and every
 * setter applies its edit asynchronously.
 */
package com.weltatra.yizhiliao.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltatra.yizhiliao.base.MyApplication;

/**
 * The app's settings store (SharedPreferences). Some keys are written as one type and read as
 * another ("serverCountry", "language"), so each getter converts what is stored.
 */
public class PrefsManager {

    private static final PrefsManager instance = new PrefsManager();

    public static PrefsManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences("yizhiliao", Context.MODE_PRIVATE);
    }

    private Object get(String key) {
        return prefs().getAll().get(key);
    }

    /**
     * Stored numbers pass through. A string such as " 42 " is trimmed and parsed to 42, and an
     * unparsable string or an absent key gives 0.
     */
    private long number(String key) {
        Object value = get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The signed-in user's own id ("" when nobody is signed in).
     */
    public String getUserId() {
        return getString("my_userid");
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? "" : value.toString();
    }

    public int getInt(String key) {
        // This is a narrowing cast, so a stored long beyond int range wraps rather than clamps.
        return (int) number(key);
    }

    public long getLong(String key) {
        return number(key);
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        // A real Boolean is returned as is; a stored string counts as true only when it equals
        // "true", ignoring case.
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public void clear() {
        prefs().edit().clear().apply();
    }
}
