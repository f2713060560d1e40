/*
 * Stand-in for Google Analytics v3 (not served here): plain, a hit is only logged. Only the
 * members the app calls.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> mFields = new HashMap<String, String>();

    public void set(String key, String value) {
        mFields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(mFields);
        hit.putAll(params);
        Log.d("GoogleAnalytics", "hit " + hit);
    }
}
