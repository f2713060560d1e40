/*
 * Stand-in for the Reveal SDK (an ad-personalisation service, not served here): plain; it counts
 * its starts and has no personas. Only the members the app calls.
 */
package com.stepleaderdigital.reveal;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Reveal {
    private static final String TAG = "Reveal";
    private static Reveal sInstance;

    private ServiceType mServiceType;
    private int mStartCount;

    public static synchronized Reveal getInstance() {
        if (sInstance == null) {
            sInstance = new Reveal();
        }
        return sInstance;
    }

    public void setServiceType(ServiceType serviceType) {
        mServiceType = serviceType;
    }

    public void setAPIKey(String apiKey) {
    }

    public void setDebug(boolean debug) {
    }

    public void setIsAppScanningEnabled(boolean appScanningEnabled) {
    }

    public void start(Context context) {
        mStartCount++;
        Log.d(TAG, "started (" + mServiceType + ")");
    }

    public void restart(Context context) {
        mStartCount++;
        Log.d(TAG, "restarted");
    }

    /**
     * How often the SDK was started or restarted.
     */
    public int getStartCount() {
        return mStartCount;
    }

    public List<String> getPersonas() {
        return new ArrayList<String>();
    }
}
