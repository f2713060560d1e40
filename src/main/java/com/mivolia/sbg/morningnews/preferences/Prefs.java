/*
 * Declares the stored settings for AndroidAnnotations' @SharedPref processing. Each method names
 * one key and its type: locations, coordinates, launch time, an ad config id and UI flags.
 */
package com.mivolia.sbg.morningnews.preferences;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value = SharedPref.Scope.UNIQUE)
public interface Prefs {

    String customLocation();

    String lastLocation();

    @DefaultBoolean(false)
    boolean useCustomLocation();

    @DefaultBoolean(true)
    boolean newToDrawer();

    float lastLat();

    long lastAppLaunchTime();

    float lastLon();

    float customLat();

    float customLon();

    int homeAdConfigId();

    boolean initializationComplete();

    @DefaultBoolean(true)
    boolean showTutorial();
}
