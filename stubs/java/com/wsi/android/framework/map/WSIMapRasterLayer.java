/*
 * Stand-in for the WSI map framework (a map renderer, not served here): plain; it keeps the state
 * the app sets and reads, and calls its delegate. Only the members the app calls.
 */
package com.wsi.android.framework.map;

public class WSIMapRasterLayer {
    private final String mName;
    private final boolean mLooping;
    private final int mLegendResId;

    /**
     * A legend id of 0 means the layer has no legend.
     */
    public WSIMapRasterLayer(String name, boolean looping, int legendResId) {
        mName = name;
        mLooping = looping;
        mLegendResId = legendResId;
    }

    public boolean hasLegend() {
        return mLegendResId != 0;
    }

    public int getLegendResId() {
        return mLegendResId;
    }

    public boolean supportsDataDisplayMode(WSIMapRasterLayerDataDisplayMode mode) {
        return mode == WSIMapRasterLayerDataDisplayMode.STATIC || mLooping;
    }

    @Override
    public String toString() {
        return mName;
    }
}
