/*
 * Stand-in for the WSI map framework (a map renderer, not served here): plain; it keeps the state
 * the app sets and reads, and calls its delegate. Only the members the app calls.
 */
package com.wsi.android.framework.map;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;

/**
 * A small fixed set of raster layers (radar first) and geo overlays, one of them category based.
 */
public class WSIMap {
    private final List<WSIMapRasterLayer> mRasterLayers = Arrays.asList(
            new WSIMapRasterLayer("Radar", true, android.R.drawable.ic_dialog_map),
            new WSIMapRasterLayer("Satellite", true, 0),
            new WSIMapRasterLayer("Radar and Satellite", true, android.R.drawable.ic_dialog_map),
            new WSIMapRasterLayer("Temperature", false, android.R.drawable.ic_dialog_info),
            new WSIMapRasterLayer("Traffic", false, 0),
            new WSIMapRasterLayer("Traffic and Radar", true, android.R.drawable.ic_dialog_map),
            new WSIMapRasterLayer("Traffic and Road Weather", false, android.R.drawable.ic_dialog_info));
    private final List<WSIMapGeoOverlay> mGeoOverlays = Arrays.asList(
            new WSIMapGeoOverlay("Storm Tracks", null),
            new WSIMapGeoOverlay("Lightning", null),
            new WSIMapGeoOverlay("Weather Alerts", Arrays.asList(
                    new WSIMapGeoOverlayCategory("All Alerts"),
                    new WSIMapGeoOverlayCategory("Severe Weather"),
                    new WSIMapGeoOverlayCategory("Flood"),
                    new WSIMapGeoOverlayCategory("Winter Weather"))));
    private final UiSettings mUiSettings = new UiSettings();
    private WSIMapViewDelegate mDelegate;
    private WSIMapRasterLayer mActiveRasterLayer;
    private WSIMapRasterLayerDataDisplayMode mDataDisplayMode = WSIMapRasterLayerDataDisplayMode.STATIC;
    private WSIMapType mMapType = WSIMapType.STANDARD;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(39.8, -98.6), 3);

    WSIMap() {
        for (WSIMapGeoOverlay overlay : mGeoOverlays) {
            overlay.mMap = this;
        }
    }

    void setDelegate(WSIMapViewDelegate delegate) {
        mDelegate = delegate;
    }

    void onGeoOverlayUpdated(WSIMapGeoOverlay overlay) {
        if (mDelegate != null) {
            mDelegate.onGeoOverlayUpdated(overlay);
        }
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public List<WSIMapRasterLayer> getAvailableRasterLayers() {
        return mRasterLayers;
    }

    public List<WSIMapGeoOverlay> getAvailableGeoOverlays() {
        return mGeoOverlays;
    }

    public WSIMapRasterLayer getActiveRasterLayer() {
        return mActiveRasterLayer;
    }

    /**
     * A layer that cannot loop shows its data statically.
     */
    public void setActiveRasterLayer(WSIMapRasterLayer layer) {
        mActiveRasterLayer = layer;
        if (!layer.supportsDataDisplayMode(mDataDisplayMode)) {
            setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.STATIC);
        }
    }

    public WSIMapRasterLayerDataDisplayMode getActiveRasterLayerDataDisplayMode() {
        return mDataDisplayMode;
    }

    public void setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode mode) {
        mDataDisplayMode = mode;
        if (mDelegate != null) {
            mDelegate.onActiveRasterLayerDataDisplayModeChanged(mode);
        }
    }

    public WSIMapType getMapType() {
        return mMapType;
    }

    public void setMapType(WSIMapType mapType) {
        mMapType = mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * Bounds are framed on their centre.
     */
    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.position != null ? update.position
                : new CameraPosition(update.bounds.getCenter(), 3);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public static class UiSettings {
        public void setMyLocationButtonEnabled(boolean enabled) {
        }
    }
}
