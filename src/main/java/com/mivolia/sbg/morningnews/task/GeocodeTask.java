/*
 * Turns one location into a short label, a sub-locality or locality followed by a state
 * abbreviation. The lookup uses the platform Geocoder on the AsyncTask background thread. The
 * result is null when no address is found or the lookup fails.
 */
package com.mivolia.sbg.morningnews.task;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.mivolia.sbg.morningnews.MorningNewsApplication;
import com.mivolia.sbg.morningnews.location.State;

import java.io.IOException;
import java.util.List;

/**
 * An object to encapsulate the Geocode task
 */
public class GeocodeTask extends AsyncTask<Location, Void, String> {



    @Override
    protected String doInBackground(Location... params) {

        // Only the first location passed to execute is used.
        Location location = params[0];
        Geocoder geocoder = new Geocoder(MorningNewsApplication.getContext());

        try {
            // Ask for the address
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // At most one address was requested, and a null or empty result falls through to null.
            if (addresses != null && addresses.size() > 0) {
                Address firstResult = addresses.get(0);
                // Prefers the sub-locality, then the locality, else the state alone. The admin area is
                // shortened through State.getStateAbbreviation, giving e.g. "Locality, XX".
                if (firstResult.getSubLocality() != null) {
                    return firstResult.getSubLocality() + ", " + State.getStateAbbreviation(firstResult.getAdminArea());
                } else if (firstResult.getLocality() != null) {
                    return firstResult.getLocality() + ", " + State.getStateAbbreviation(firstResult.getAdminArea());
                } else {
                    return State.getStateAbbreviation(firstResult.getAdminArea());
                }
            }
        } catch (IOException e) {
            // An I/O failure, such as an unreachable geocoding service, is logged and yields null.
            Log.e("MorningNews", Log.getStackTraceString(e));
        }

        return null;
    }
}
