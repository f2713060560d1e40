/*
 * Robolectric tests of the weather map tab and the traffic screen. They check the default layer
 * and camera, then drive each options menu and check that the map reflects the choice.
 * weatherMap() selects the map tab, advances the main looper by 100 ms and returns the view of the
 * fragment tagged "weather"; map() pulls the map object out of that view. Most menus open list
 * dialogs picked via latestDialog().clickOnItem(). The map-type dialog is driven through its
 * ListView, found by the local find(). A second test checks that the camera frames the custom
 * place, the device location after the location button, and stays there across a stop and restart.
 */
package com.mivolia.sbg.morningnews;

import android.app.AlertDialog;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.maps.model.CameraPosition;
import com.mivolia.sbg.morningnews.activity.TrafficActivity_;
import com.mivolia.sbg.morningnews.activity.WeatherActivity_;
import com.wsi.android.framework.map.WSIMap;
import com.wsi.android.framework.map.WSIMapGeoOverlay;
import com.wsi.android.framework.map.WSIMapRasterLayerDataDisplayMode;
import com.wsi.android.framework.map.WSIMapType;
import com.wsi.android.framework.map.WSIMapView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J17 weather map, J18 traffic.
 */
public class MapTest extends AppTestCase {

    private static View weatherMap(WeatherActivity_ weather) {
        weather.getSupportActionBar().setSelectedNavigationItem(1);
        // idleFor() advances the looper clock by 100 ms and runs tasks due in that time, including
        // ones posted with a short delay after the tab change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // getView() is null if the fragment has not created its view, so the idle above must come
        // first.
        return weather.getSupportFragmentManager().findFragmentByTag("weather").getView();
    }

    private static WSIMap map(View root) {
        return ((WSIMapView) root.findViewById(R.id.wsi_map_view)).getWSIMap();
    }

    private static ShadowAlertDialog latestDialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void weatherMapStartsOnRadarOverTheUsAndItsMenusChangeTheMap() {
        WeatherActivity_ weather = launch(WeatherActivity_.class);
        View root = weatherMap(weather);
        WSIMap map = map(root);
        View legend = root.findViewById(R.id.wsi_legend_imageview);

        assertEquals("Radar", map.getActiveRasterLayer().toString());
        assertEquals(View.VISIBLE, legend.getVisibility());
        CameraPosition camera = map.getCameraPosition();
        // The default camera centres near 36.5, -94.5, checked within 0.1 degree.
        assertEquals(36.5, camera.target.latitude, 0.1);
        assertEquals(-94.5, camera.target.longitude, 0.1);

        shadowOf(weather).clickMenuItem(R.id.menu_map_layers);
        // Index 2 of the layers dialog selects "Radar and Satellite".
        latestDialog().clickOnItem(2);
        assertEquals("Radar and Satellite", map.getActiveRasterLayer().toString());

        shadowOf(weather).clickMenuItem(R.id.menu_map_overlays);
        latestDialog().clickOnItem(1);
        // Picking dialog item 1 turns on available overlay 1, and item 2 of the alerts dialog
        // turns on overlay 2 with the "Flood" category.
        WSIMapGeoOverlay lightning = map.getAvailableGeoOverlays().get(1);
        assertEquals("Lightning", lightning.toString());
        assertTrue(lightning.isTurnedOn());

        shadowOf(weather).clickMenuItem(R.id.menu_map_alerts);
        latestDialog().clickOnItem(2);
        WSIMapGeoOverlay alerts = map.getAvailableGeoOverlays().get(2);
        assertTrue(alerts.isTurnedOn());
        assertEquals("Flood", alerts.getActiveCategory().toString());

        shadowOf(weather).clickMenuItem(R.id.menu_map_type);
        ListView types = find((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        // The map-type dialog is driven through its ListView rather than the shadow's
        // clickOnItem(). Item 1 selects SATELLITE.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
        assertEquals(WSIMapType.SATELLITE, map.getMapType());

        // Each click of the looping item flips the display mode between LOOPING and STATIC. The
        // legend item likewise flips the legend between GONE and VISIBLE.
        shadowOf(weather).clickMenuItem(R.id.menu_map_looping);
        assertEquals(WSIMapRasterLayerDataDisplayMode.LOOPING, map.getActiveRasterLayerDataDisplayMode());
        shadowOf(weather).clickMenuItem(R.id.menu_map_looping);
        assertEquals(WSIMapRasterLayerDataDisplayMode.STATIC, map.getActiveRasterLayerDataDisplayMode());

        shadowOf(weather).clickMenuItem(R.id.menu_map_toggle_legend);
        assertEquals(View.GONE, legend.getVisibility());
        shadowOf(weather).clickMenuItem(R.id.menu_map_toggle_legend);
        assertEquals(View.VISIBLE, legend.getVisibility());
    }

    /**
     * Returns the first ListView found depth-first among the descendants; the group itself is not
     * tested. Returns null if none.
     */
    private static ListView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup && find((ViewGroup) child) != null) {
                return find((ViewGroup) child);
            }
        }
        return null;
    }

    @Test
    public void weatherMapFramesTheCustomPlaceAndTheLocationButtonTheDevice() {
        // Only coordinates are set on this address; the label fields stay empty.
        Address florence = new Address(Locale.US);
        florence.setLatitude(34.2);
        florence.setLongitude(-79.76);
        DeviceGeocoder.ADDRESSES.add(florence);
        prefs().useCustomLocation().put(true);
        prefs().customLocation().put("Florence, SC");
        WeatherActivity_ weather = launch(WeatherActivity_.class);
        View root = weatherMap(weather);
        // Framing the custom place ends at zoom 10 over its latitude.
        waitFor(() -> map(root).getCameraPosition().zoom == 10);
        assertEquals(34.2, map(root).getCameraPosition().target.latitude, 0.01);

        giveDeviceLocation(40.75, -73.99);
        // After a new device position, the location button moves the camera to it.
        root.findViewById(R.id.location_imageButton).performClick();
        waitFor(() -> Math.abs(map(root).getCameraPosition().target.latitude - 40.75) < 0.01);

        // Back on the screen with the custom place off, the map stays on the device.
        prefs().useCustomLocation().put(false);
        controllerOf(weather).pause().stop().restart().resume();
        // Runs the tasks posted by resume() before the camera is checked.
        idleMain();
        assertEquals(40.75, map(root).getCameraPosition().target.latitude, 0.01);
    }

    @Test
    public void trafficTabsSelectTheirLayers() {
        // Each tab selects a layer synchronously, so no idle is needed between selecting and
        // checking.
        TrafficActivity_ traffic = launch(TrafficActivity_.class);
        WSIMap map = ((WSIMapView) traffic.findViewById(R.id.wsi_map_view)).getWSIMap();
        assertEquals("Traffic", map.getActiveRasterLayer().toString());

        traffic.getSupportActionBar().setSelectedNavigationItem(1);
        assertEquals("Traffic and Radar", map.getActiveRasterLayer().toString());
        traffic.getSupportActionBar().setSelectedNavigationItem(2);
        assertEquals("Traffic and Road Weather", map.getActiveRasterLayer().toString());

        View legend = traffic.findViewById(R.id.wsi_legend_imageview);
        assertEquals(View.VISIBLE, legend.getVisibility());
        shadowOf(traffic).clickMenuItem(R.id.menu_map_toggle_legend);
        assertEquals(View.GONE, legend.getVisibility());
    }
}
