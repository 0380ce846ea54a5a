/*
 * Thin aliases over android.util.Log. The one-argument methods use the tag "yizhiliao" and the
 * two-argument ones use the caller's tag. log, logWithTag and debug write at debug level, while
 * info, warn and error write at their own levels.
 */
package com.weltatra.yizhiliao.utils;

import android.util.Log;

/**
 * The app's log: every name the callers use writes one line to the Android log.
 */
public class LogUtils {

    private static final String TAG = "yizhiliao";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Same output as log(tag, msg).
     */
    public static void logWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
