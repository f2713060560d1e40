/*
 * Caches the latest location and geocoded place name and posts a bus event each time either
 * changes. The two producer methods return the cached values, so a subscriber that registers later
 * can be handed the last state.
 */
package com.mivolia.sbg.morningnews.location;

import android.location.Location;

import com.mivolia.sbg.morningnews.bean.MyBus;
import com.squareup.otto.Produce;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean(scope = EBean.Scope.Singleton)
public class LocationProducer {

    @Bean
    MyBus mBus;

    private Location mLocation;
    private String mLocationString;

    public LocationProducer() {
    }

    @AfterInject
    void register() {
        // Runs after injection because mBus is only set then; a direct constructor call would
        // leave it null.
        mBus.register(this);
    }

    @UiThread
    public void onLocationUpdated(Location location) {
        mLocation = location;
        // The event is built from the just-stored field, so it is non-null unless the location
        // passed in was null.
        mBus.post(produceLocationEvent());
    }

    @UiThread
    public void onGeocodeComplete(String location) {
        mLocationString = location;
        mBus.post(produceGeocodeEvent());
    }

    @Produce
    public LocationEvent produceLocationEvent(){
        // Returns null until the first location update.
        return mLocation != null ? new LocationEvent(mLocation) : null;
    }

    @Produce
    public GeocodeEvent produceGeocodeEvent(){
        return mLocationString != null ? new GeocodeEvent(mLocationString) : null;
    }

}
