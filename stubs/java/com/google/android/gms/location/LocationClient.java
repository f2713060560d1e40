/*
 * Stand-in for Google Play services' LocationClient (a host program on the device, not served
 * here). It hands on to Android's LocationManager, so a location the device holds reaches the
 * app; callbacks arrive on the main looper as on a device.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager mLocationManager;
    private final ConnectionCallbacks mConnectionCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> mListeners =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean mConnected;

    /**
     * The failure listener is ignored and never called here, whereas the library reports a failed
     * connection through it.
     */
    public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
                          OnConnectionFailedListener connectionFailedListener) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mConnectionCallbacks = connectionCallbacks;
    }

    @Override
    public void connect() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mConnected = true;
                mConnectionCallbacks.onConnected(null);
            }
        });
    }

    @Override
    public void disconnect() {
        if (mConnected) {
            mConnected = false;
            mConnectionCallbacks.onDisconnected();
        }
    }

    /**
     * The newest fix among the providers, or null when the device has none.
     */
    public Location getLastLocation() {
        Location last = null;
        for (String provider : PROVIDERS) {
            try {
                Location location = mLocationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            } catch (RuntimeException e) {
                // A provider the device lacks gives no fix.
            }
        }
        return last;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        android.location.LocationListener deviceListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        mListeners.put(listener, deviceListener);
        // One device provider is chosen by priority, GPS for high accuracy and network otherwise,
        // where the library uses its fused location provider; the minimum distance is always 0.
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        mLocationManager.requestLocationUpdates(provider, request.getInterval(), 0, deviceListener,
                Looper.getMainLooper());
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener deviceListener = mListeners.remove(listener);
        if (deviceListener != null) {
            mLocationManager.removeUpdates(deviceListener);
        }
    }
}
