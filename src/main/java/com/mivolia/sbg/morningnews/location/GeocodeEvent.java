/*
 * Bus event carrying a geocoded place name that cannot be changed.
 */
package com.mivolia.sbg.morningnews.location;

public class GeocodeEvent {
    public final String location;

    public GeocodeEvent(String location) {
        this.location = location;
    }
}
