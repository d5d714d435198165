/*
 * Routes all SDK logging through one tag and one switch. d takes any object, such as an exception,
 * and prints its String.valueOf form.
 */
package com.dalrevex.sdk.util;

import android.util.Log;

/**
 * The SDK's log: prints to logcat only while debug is on (Brarero.openLog / closeLog).
 */
public class LogcatUtil {
    private static final String TAG = "dalrevex";
    public static boolean debug = false;

    public static void d(Object msg) {
        if (debug) Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (debug) Log.e(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (debug) Log.i(TAG, String.valueOf(msg));
    }
}
