/*
 * Stand-in for the WSI map framework (a map renderer, not served here): plain; it keeps the state
 * the app sets and reads, and calls its delegate. Only the members the app calls.
 */
package com.wsi.android.framework.map;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

/**
 * Draws no map: a plain backdrop holding the map's state.
 */
public class WSIMapView extends View {
    private final WSIMap mMap = new WSIMap();

    public WSIMapView(Context context) {
        this(context, null);
    }

    public WSIMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(170, 200, 170));
    }

    public void setMemberIdAndMapId(String memberId, String mapId) {
    }

    public void setDelegate(WSIMapViewDelegate delegate) {
        mMap.setDelegate(delegate);
    }

    public WSIMap getWSIMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) throws GooglePlayServicesNotAvailableException {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
