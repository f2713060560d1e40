/*
 * Bus event wrapping a location fix; its field stays public and mutable.
 */
package com.mivolia.sbg.morningnews.location;

import android.location.Location;

public class LocationEvent {
    public Location location;

    public LocationEvent(Location location) {
        this.location = location;
    }
}
