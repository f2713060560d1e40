/*
 * Gets one device location through the Play services LocationClient, saves its latitude and
 * longitude to preferences and publishes it via LocationProducer. It then reverse-geocodes the fix
 * on a background thread into a short place label before asking WeatherClient for the weather.
 * init must have created the client before getLocation is called. Each path ends in getWeather: a
 * disabled provider, a failed connection or a null fix, or the point after geocoding.
 */
package com.mivolia.sbg.morningnews.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.mivolia.sbg.morningnews.MorningNewsApplication;
import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.preferences.Prefs_;
import com.mivolia.sbg.morningnews.rest.WeatherClient;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class WeatherLocationClient implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener
{
    @RootContext
    Context mContext;
    @Bean
    LocationProducer mProducer;
    @Bean
    WeatherClient mWeatherClient;
    @Pref
    Prefs_ mPrefs;

    private LocationManager mLocationManager;
    private LocationClient mLocationClient;

    /**
     * Set only when both providers are on, and never reset to false afterwards.
     */
    boolean mLocationEnabled = false;

    @AfterInject
    public void init() {
        mLocationClient = new LocationClient(mContext, this, this);
    }

    public void getLocation() {
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Requires both the GPS and the network provider; if either is off, the location lookup is
        // skipped entirely.
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mLocationEnabled = true;
        }

        if (mLocationEnabled) {
            mLocationClient.connect();
        } else {
            // Without location, weather is fetched straight away; on the other path it is fetched
            // after geocoding.
            mWeatherClient.getWeather();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Can be null when no cached fix exists, for example right after location was enabled.
        Location location = mLocationClient.getLastLocation();
        if (location == null) {
            // No last known location, request updates instead
            LocationRequest request = new LocationRequest();
            // Request high accuracy
            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Asks for fixes every 5000 ms, accepting them as often as every 1000 ms.
            // onLocationChanged removes the updates after the first fix, so only one is used.
            request.setInterval(5000);
            request.setFastestInterval(1000);
            mLocationClient.requestLocationUpdates(request, this);
        }
        else {
            mProducer.onLocationUpdated(location);
            mPrefs.lastLat().put((float)location.getLatitude());
            mPrefs.lastLon().put((float)location.getLongitude());
            geocode(location);
            // Disconnects after a single fix, so each getLocation call performs one lookup.
            mLocationClient.disconnect();
        }
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // On failure, the weather is fetched with whatever location data is already stored.
        mWeatherClient.getWeather();
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null fix skips saving and geocoding and fetches the weather directly.
        if (location != null) {
            mProducer.onLocationUpdated(location);
            mPrefs.lastLat().put((float)location.getLatitude());
            mPrefs.lastLon().put((float)location.getLongitude());
            geocode(location);
        }
        else {
            mWeatherClient.getWeather();
        }
        // Updates are removed after the first callback, making the request one-shot.
        mLocationClient.removeLocationUpdates(this);
        mLocationClient.disconnect();
    }

    /**
     * Runs on a background thread because getFromLocation can block on network I/O.
     */
    @Background
    void geocode(Location location) {
        Geocoder geocoder = new Geocoder(MorningNewsApplication.getContext());
        try {
            // Asks for at most one address.
            List<Address> addressList = geocoder.getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
            // A null or empty result, or an IOException, leaves the stored place unchanged; the
            // weather is fetched for the stored coordinates either way.
            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                String locString;
                    // The label prefers sublocality, then locality, then the state abbreviation
                    // alone. For example, a locality of Springfield with no sublocality gives
                    // "Springfield, " followed by the abbreviation of its admin area.
                    if (address.getSubLocality() != null) {
                        locString = address.getSubLocality() + ", " + State.getStateAbbreviation(address.getAdminArea());
                    }
                    else if (address.getLocality() != null) {
                        locString = address.getLocality() + ", " + State.getStateAbbreviation(address.getAdminArea());
                    }
                    else {
                        locString = State.getStateAbbreviation(address.getAdminArea());
                    }
                    // The label is saved before it is published, so the preferences already hold
                    // it when subscribers react.
                    mPrefs.lastLocation().put(locString);
                    mProducer.onGeocodeComplete(locString);
            }
        } catch (IOException e) {
            MyLog.e(e);
        }
        // Runs whether or not geocoding succeeded, so the weather fetch happens exactly once on
        // this path.
        mWeatherClient.getWeather();
    }

}
