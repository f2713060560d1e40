/*
 * Reads the host app's label and version name from PackageManager, and whether the active network
 * is Wi-Fi, for the feedback report. Each getter catches its expected exception, logs it under
 * FeedbackFragment's tag and falls back to an empty string or false instead of throwing.
 */
package com.mivolia.feedback;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class InstallationInfo {

    private final Context mContext;
    private final PackageManager mPackageManager;

    public InstallationInfo(Context context) {
        mContext = context;
        mPackageManager = mContext.getPackageManager();
    }

    public String getAppName() {
        // Stays empty if the package lookup fails.
        String applicationName = "";
        try {
            ApplicationInfo applicationInfo = mPackageManager
                    .getApplicationInfo(mContext.getPackageName(), 0);
            applicationName = mPackageManager.getApplicationLabel(applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(FeedbackFragment.TAG, Log.getStackTraceString(e));
        }
        return applicationName;
    }

    public String getAppVersion() {
        String applicationVersion = "";

        try {
            PackageInfo pinfo = mPackageManager.getPackageInfo(mContext.getPackageName(), 0);
            // versionName can be null when the app declares none, so callers may receive null
            // rather than an empty string.
            applicationVersion = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(FeedbackFragment.TAG, Log.getStackTraceString(e));
        }

        return applicationVersion;
    }

    public boolean getWifi() {

        boolean isWiFi = false;

        // Without the ACCESS_NETWORK_STATE permission, the lookup throws SecurityException; the
        // result then stays false.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            // no active network means no wifi
            isWiFi = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (SecurityException ex) {
            Log.e(FeedbackFragment.TAG, "Please add permission for 'android.permission.ACCESS_NETWORK_STATE'");
        }
        return isWiFi;
    }
}
