package com.mivolia.sbg.morningnews;

import android.util.Log;

/**
 * The app's log, on android.util.Log under one tag unless a tag is given.
 */
public class MyLog {

    private static final String TAG = "MorningNews";

    public static void e(Throwable throwable) {
        Log.e(TAG, Log.getStackTraceString(throwable));
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
