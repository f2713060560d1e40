/*
 * Stand-in for the WSI map framework (a map renderer, not served here): plain; it keeps the state
 * the app sets and reads, and calls its delegate. Only the members the app calls.
 */
package com.wsi.android.framework.map;

import java.util.ArrayList;
import java.util.List;

public class WSIMapGeoOverlay {
    private final String mName;
    private final List<WSIMapGeoOverlayCategory> mCategories;
    private WSIMapGeoOverlayCategory mActiveCategory;
    private boolean mTurnedOn;
    WSIMap mMap;

    public WSIMapGeoOverlay(String name, List<WSIMapGeoOverlayCategory> categories) {
        mName = name;
        mCategories = categories == null ? new ArrayList<WSIMapGeoOverlayCategory>() : categories;
        mActiveCategory = mCategories.isEmpty() ? null : mCategories.get(0);
    }

    public boolean isCategoryBased() {
        return !mCategories.isEmpty();
    }

    public List<WSIMapGeoOverlayCategory> getCategories() {
        return mCategories;
    }

    public WSIMapGeoOverlayCategory getActiveCategory() {
        return mActiveCategory;
    }

    public void setActiveCategory(WSIMapGeoOverlayCategory category) {
        mActiveCategory = category;
        if (mTurnedOn && mMap != null) {
            mMap.onGeoOverlayUpdated(this);
        }
    }

    public boolean isTurnedOn() {
        return mTurnedOn;
    }

    public void turnOnOverlay() {
        mTurnedOn = true;
        if (mMap != null) {
            mMap.onGeoOverlayUpdated(this);
        }
    }

    public void turnOffOverlay() {
        mTurnedOn = false;
    }

    @Override
    public String toString() {
        return mName;
    }
}
