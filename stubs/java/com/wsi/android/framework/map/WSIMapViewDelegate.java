/*
 * Stand-in for the WSI map framework (a map renderer, not served here): plain; it keeps the state
 * the app sets and reads, and calls its delegate. Only the members the app calls.
 */
package com.wsi.android.framework.map;

import android.view.View;

public interface WSIMapViewDelegate {
    void onActiveRasterLayerTilesFrameChanged(int frameIndex, int frameCount, long timestamp);

    void onActiveRasterLayerTilesUpdateFailed();

    void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode displayMode);

    void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode timeDisplayMode);

    void onGeoOverlayUpdated(WSIMapGeoOverlay geoOverlay);

    void onGeoOverlayUpdateFailed(WSIMapGeoOverlay geoOverlay);

    boolean onShowGeoCalloutView(View view);

    void onDismissGeoCalloutView();
}
