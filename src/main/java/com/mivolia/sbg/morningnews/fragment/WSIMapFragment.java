package com.mivolia.sbg.morningnews.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.preferences.Prefs_;
import com.wsi.android.framework.map.WSIMapGeoOverlay;
import com.wsi.android.framework.map.WSIMapRasterLayer;
import com.wsi.android.framework.map.WSIMapRasterLayerDataDisplayMode;
import com.wsi.android.framework.map.WSIMapRasterLayerTimeDisplayMode;
import com.wsi.android.framework.map.WSIMapType;
import com.wsi.android.framework.map.WSIMapView;
import com.wsi.android.framework.map.WSIMapViewDelegate;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Base map screen that owns the WSIMapView lifecycle and one LocationClient. Every lifecycle hook
 * forwards to the map only while mMapView is non-null, because it is nulled when Play Services is
 * unavailable and again in onDestroyView.
 */
@EFragment(R.layout.fragment_wsi_map)
@OptionsMenu(R.menu.fragment_map)
public abstract class WSIMapFragment extends SherlockFragment implements WSIMapViewDelegate,
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

    /**
     * The two corners span latitudes 24 to 49 and longitudes -125 to -64, so the builder yields
     * one box covering both points.
     */
    private static final LatLngBounds DEFAULT_MAP_VISIBLE_REGION = LatLngBounds.builder()
            .include(new LatLng(24, -64)).include(new LatLng(49, -125)).build();

    @StringRes(R.string.wsi_member_id)
    String mMemberId;

    @StringRes(R.string.wsi_map_id)
    String mMapId;

    @Pref
    Prefs_ mPrefs;

    @ViewById(R.id.wsi_map_view)
    WSIMapView mMapView;

    @ViewById(R.id.wsi_legend_imageview)
    ImageView mLegendImageView;

    private Bundle mInstanceState;

    @InstanceState
    CameraPosition mSavedCameraPosition;

    @InstanceState
    boolean mDefaultVisibleAreaSet;

    @InstanceState
    boolean mNewLocationRequested = true;

    private Location mLastLocation;

    private LocationClient mLocationClient;

    /**
     * The bundle is kept because the map is created later in initViews, after the views are
     * injected, and not here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saving the bundle to use for initializing the map in @AfterViews
        mInstanceState = savedInstanceState;

        // Retain the fragment across configuration changes
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    /**
     * Initialize the view and attach the map delegate
     */
    @AfterViews
    void initViews() {
        // Set the member id and map id
        mMapView.setMemberIdAndMapId(mMemberId, mMapId);
        mMapView.setDelegate(this);

        // If anything in this block throws, onMapCreated is skipped, so subclass setup such as
        // picking the first layer never runs.
        try {
            // Pass the saved instance to the map's onCreate
            mMapView.onCreate(mInstanceState);
            mMapView.getWSIMap().getUiSettings().setMyLocationButtonEnabled(false);

            // Provide an opportunity for the subclass to perform any one-time initialize that requires the map be created
            onMapCreated();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Gracefully handle when the device either does not support google play services or the device needs to have it updated
            mMapView = null;

            // Show the Play Services error dialog for the current status, if there is one
            int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, getActivity(), 0);

            // getErrorDialog gives no dialog for a status it cannot resolve, hence the check.
            if (errorDialog != null) {
                errorDialog.show();
            }
        } catch (Exception e) {
            // As above, the half-made map is dropped, so later calls see no map.
            mMapView = null;
            // Inform the user that the map could not be restored in a graceful manner instead of being forced to kill the app
            Toast.makeText(getActivity(), "Unable to initialize weather map.  Please try again later.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hook called once the map exists inside initViews; overrides may assume mMapView and its map
     * are non-null.
     */
    protected void onMapCreated() {
        // Default implementation is no-operation
    }

    /**
     * Convenience method.  Sets the active raster layer and the legend icon if
     * it exists using the resource id provided via the raster layer.
     */
    public void setActiveRasterLayer(WSIMapRasterLayer rasterLayer) {
        if (mMapView != null) {
            // Turn on the specified raster layer
            mMapView.getWSIMap().setActiveRasterLayer(rasterLayer);

            // A non-null rasterLayer is required here, since hasLegend is called on it.
            if (rasterLayer.hasLegend()) {
                // Set the new legend and make it visible
                mLegendImageView.setVisibility(View.VISIBLE);
                mLegendImageView.setImageResource(rasterLayer.getLegendResId());
            } else {
                // Hide the legend
                mLegendImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Matches case-insensitively against toString and returns the first hit, or null when none
     * match. mMapView must be non-null, and a null name throws.
     */
    public WSIMapRasterLayer getRasterLayerByName(String name) {
        WSIMapRasterLayer layer;

        // Find the raster layer whose name matches, ignoring case
        List<WSIMapRasterLayer> layers = mMapView.getWSIMap().getAvailableRasterLayers();
        Iterator<WSIMapRasterLayer> it = layers.iterator();
        while (it.hasNext()) {
            layer = it.next();
            if (layer.toString().toLowerCase().equals(name.toLowerCase())) {
                return layer;
            }
        }

        return null;
    }

    /**
     * Overflow menu option for selecting the map type.
     */
    @OptionsItem(R.id.menu_map_type)
    void onMapTypeSelected() {
        // Without a map (it could not be created) there is nothing to act on.
        if (mMapView == null) {
            return;
        }
        // Load the map type options into a list view
        final ListView listView = new ListView(getActivity());
        // The listener is set after create() so it can capture the final dialog and dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Select Map Type:")
                .setView(listView)
                .create();

        // Set up the list view to pass the actual values into the map
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismiss the dialog once a selection has been made
                dialog.dismiss();

                // Set the new map type
                mMapView.getWSIMap().setMapType((WSIMapType) listView.getItemAtPosition(position));
            }
        });

        // Set up the adapter for the list view
        ArrayAdapter<WSIMapType> mapTypeAdapter = new ArrayAdapter<WSIMapType>(getActivity(),
                android.R.layout.simple_list_item_1, WSIMapType.values());
        listView.setAdapter(mapTypeAdapter);

        // Show the list of map types
        dialog.show();
    }

    /**
     * Overflow menu option for toggling the weather raster layer looping on and off.
     */
    @OptionsItem(R.id.menu_map_looping)
    void onLoopingSelected() {
        // Without a map (it could not be created) there is nothing to act on.
        if (mMapView == null) {
            return;
        }
        // Any mode other than STATIC switches back to STATIC, so this is a two-way toggle.
        if (mMapView.getWSIMap().getActiveRasterLayerDataDisplayMode().equals(WSIMapRasterLayerDataDisplayMode.STATIC)) {
            mMapView.getWSIMap().setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.LOOPING);
        } else {
            mMapView.getWSIMap().setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.STATIC);
        }
    }

    /**
     * Overflow menu option for toggling the legend on and off.
     */
    @OptionsItem(R.id.menu_map_toggle_legend)
    void onToggleLegendSelected() {
        if (mLegendImageView.getVisibility() == View.VISIBLE) {
            mLegendImageView.setVisibility(View.GONE);
        } else {
            mLegendImageView.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.location_imageButton)
    void onLocationClicked() {
        // Without a map (it could not be created) there is nothing to act on.
        if (mMapView == null) {
            return;
        }
        // Forces onConnected to move the camera to the device location, even when a custom
        // location is set.
        mNewLocationRequested = true;
        // onConnected disconnects the client every time, so each tap reconnects it. This needs
        // onStart to have created the client first.
        mLocationClient.connect();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (mMapView != null) {
            // Enable or disable the toggle looping menu item based on the raster layer's looping capability
            MenuItem loop = menu.findItem(R.id.menu_map_looping);
            // Greys out items the active layer cannot use. An active raster layer must already be
            // set, or getActiveRasterLayer returns nothing to call into.
            loop.setEnabled(mMapView.getWSIMap().getActiveRasterLayer()
                    .supportsDataDisplayMode(WSIMapRasterLayerDataDisplayMode.LOOPING));

            MenuItem legend = menu.findItem(R.id.menu_map_toggle_legend);
            legend.setEnabled(mMapView.getWSIMap().getActiveRasterLayer().hasLegend());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mMapView != null) {
            // Start animation helper
            mMapView.onStart();

            // The flag is kept in instance state, so the default framing runs once and not again
            // after rotation or restart.
            if (!mDefaultVisibleAreaSet) {
                setDefaultZoom();
            }
            // With a custom location set, connecting frames the map on the geocoded preference and
            // not the device fix.
            if (mPrefs.useCustomLocation().get()) {
                mNewLocationRequested = false;
            }

            /*
             * Create a new location client, using the enclosing class to
             * handle callbacks.
             */
            mLocationClient = new LocationClient(mMapView.getContext(), this, this);

            /*
             * Connect the client.
             */
            mLocationClient.connect();
        }
    }

    private void setDefaultZoom() {
        if (mMapView != null) {
            // Zoom the map into the continental United States by default
            mMapView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // newLatLngBounds needs a laid-out view. Until width and height are
                            // positive, the listener stays attached and waits for a later layout
                            // pass; once the view is destroyed it does nothing.
                            if (mMapView != null && mMapView.getHeight() > 0 && mMapView.getWidth() > 0) {
                                final CameraUpdate cu;
                                // On first start mLastLocation is usually still null, so this
                                // frames the default region; zoom 10 is used only once a fix has
                                // been read.
                                if (mLastLocation != null) {
                                    cu = CameraUpdateFactory.newLatLngZoom(
                                            new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), 10);
                                } else {
                                    cu = CameraUpdateFactory.newLatLngBounds(
                                            DEFAULT_MAP_VISIBLE_REGION, 0);
                                    mMapView.getWSIMap().setMyLocationEnabled(true);
                                }
                                mMapView.getWSIMap().animateCamera(cu);
                                mDefaultVisibleAreaSet = true;
                                // Removing the listener after the first sized pass stops later
                                // layouts from yanking the camera back.
                                mMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    }
                    );
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        if (mMapView != null) {
            // Begin rendering animations and responding to user input
            mMapView.onResume();

            // The position saved in onPause overrides any framing done on start, so the user's
            // view survives rotation.
            if (mSavedCameraPosition != null) {
                // Move the camera to show the state before screen rotation
                mMapView.getWSIMap().moveCamera(CameraUpdateFactory.newCameraPosition(mSavedCameraPosition));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mMapView != null) {
            // Get the state of the camera
            mSavedCameraPosition = mMapView.getWSIMap().getCameraPosition();

            // Pause animation helper
            mMapView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mMapView != null) {
            // Pause animation helper
            mMapView.onStop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mMapView != null) {
            // Removing the delegate should always be done before calling onDestroy.
            mMapView.setDelegate(null);

            // Destroy animation helper.
            mMapView.onDestroy();

            // Set the object to null so that the garbage collector will reclaim it            
            mMapView = null;
        }
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mMapView != null) {
            // Pass the onLowMemory event along to the MapView
            mMapView.onLowMemory();
        }
    }

    /**
     * The map writes its state into outState before the superclass saves the fragment state and
     * the instance-state fields.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mMapView != null) {
            // Have the MapView save itself into the outState
            mMapView.onSaveInstanceState(outState);
        }

        // Save the fragment state
        super.onSaveInstanceState(outState);
    }

    /**
     * Callback invoked whenever the frame of a raster layer changes.
     */
    @Override
    public void onActiveRasterLayerTilesFrameChanged(int frameIndex, int frameCount, long timestamp) {
        // No-op
    }

    /**
     * Callback invoked whenever the active raster layer's tiles fail to
     * update.
     */
    @Override
    public void onActiveRasterLayerTilesUpdateFailed() {
        // No-op
    }

    /**
     * Callback invoked whenever the active raster layer's data display mode
     * changes.
     */
    @Override
    public void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode displayMode) {
        // No-op
    }

    /**
     * Callback invoked whenever the active raster layer's time display mode
     * changes.
     */
    @Override
    public void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode timeDisplayMode) {
        // No-op
    }

    /**
     * Callback invoked whenever a geo overlay is successfully updated after
     * being toggled on.
     */
    @Override
    public void onGeoOverlayUpdated(WSIMapGeoOverlay geoOverlay) {
        // No-op
    }

    /**
     * Callback invoked whenever a geo overlay fails to updated after being
     * toggled on.
     */
    @Override
    public void onGeoOverlayUpdateFailed(WSIMapGeoOverlay geoOverlay) {
        // No-op
    }

    /**
     * Returning false leaves the callout click unconsumed.
     */
    @Override
    public boolean onShowGeoCalloutView(View view) {
        // Returning true indicates that the click event should be consumed,
        // meaning consumers of the event should not attempt to act on the
        // event.
        return false;
    }

    @Override
    public void onDismissGeoCalloutView() {
        // No-op
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        // This can be null when no fix is cached, and then the custom-location branch below runs
        // for a requested location.
        mLastLocation = mLocationClient.getLastLocation();

        if (mNewLocationRequested && mLastLocation != null) {
            final CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), 10);
            // With the map gone, mNewLocationRequested stays true so a later connection can retry.
            if (mMapView != null) {
                mMapView.getWSIMap().setMyLocationEnabled(true);
                mMapView.getWSIMap().animateCamera(cu);
                mNewLocationRequested = false;
            }
        } else if (mNewLocationRequested || mPrefs.useCustomLocation().get()) {
            // Fall back to the custom location from the preferences, when one is in use or no fix
            // answered a request; otherwise the camera stays where it is
            try {
                Geocoder gc = new Geocoder(getActivity());
                // Asks for at most one result. An empty list leaves the camera unchanged, and an
                // empty or missing preference is not guarded here.
                List<Address> addresses = gc.getFromLocationName(mPrefs.customLocation().get(), 1);

                // Only the first address is used; the break ends the loop after one pass.
                for (Address address : addresses != null ? addresses : Collections.<Address>emptyList()) {
                    final double lat = address.getLatitude();
                    final double lon = address.getLongitude();
                    final CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
                            new LatLng(lat, lon), 10);
                    if (mMapView != null) {
                        mMapView.getWSIMap().setMyLocationEnabled(true);
                        mMapView.getWSIMap().animateCamera(cu);
                        mNewLocationRequested = false;
                    }
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Disconnecting the client invalidates it.
        mLocationClient.disconnect();
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * Same custom-location fallback as onConnected, except that the my-location layer is left
     * unchanged because no client connected.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // As in onConnected, the camera stays where it is unless a location is wanted or a custom
        // location is in use.
        if (!mNewLocationRequested && !mPrefs.useCustomLocation().get()) {
            return;
        }
        // Connection unsuccessful, geocode the custom location instead
        try {
            Geocoder gc = new Geocoder(getActivity());
            List<Address> addresses = gc.getFromLocationName(mPrefs.customLocation().get(), 1);

            for (Address address : addresses != null ? addresses : Collections.<Address>emptyList()) {
                final double lat = address.getLatitude();
                final double lon = address.getLongitude();
                final CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
                        new LatLng(lat, lon), 10);
                if (mMapView != null) {
                    mMapView.getWSIMap().animateCamera(cu);
                    mNewLocationRequested = false;                    
                }
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
