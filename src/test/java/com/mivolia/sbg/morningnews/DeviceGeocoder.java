package com.mivolia.sbg.morningnews;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's geocoding service: answers with the addresses a test gives it, at once (Robolectric's
 * own geocoder waits for a provider that is not there on lookups by name).
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    public static final List<Address> ADDRESSES = new ArrayList<Address>();

    /**
     * How a lookup by coordinates answers instead, when set: "null" (as a geocoder with no backend
     * may) or "fail" (an I/O error).
     */
    public static String answer;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        if ("fail".equals(answer)) {
            throw new IOException("no geocoding service");
        }
        return "null".equals(answer) ? null : new ArrayList<Address>(ADDRESSES);
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return new ArrayList<Address>(ADDRESSES);
    }
}
