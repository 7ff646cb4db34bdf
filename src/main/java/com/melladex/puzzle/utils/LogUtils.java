/*
 * Writes debug messages to Logcat under one fixed tag.
 */
package com.melladex.puzzle.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "puzzle";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
