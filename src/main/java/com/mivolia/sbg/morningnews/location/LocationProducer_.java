/*
 * Keeps a single instance, created lazily and bound to the application context. Creation injects
 * the bus and registers the instance on it. Both update methods are re-posted through a
 * main-looper handler, so the parent's logic and its bus posts always run on the main thread,
 * whatever thread the caller is on.
 */
package com.mivolia.sbg.morningnews.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.mivolia.sbg.morningnews.bean.MyBus_;
import com.squareup.otto.Produce;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationProducer_
    extends LocationProducer
{

    private Context context_;
    /**
     * Bound to the main looper, so posted runnables execute on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * Created on the first getInstance_ call; the check is not synchronized.
     */
    private static LocationProducer_ instance_;

    private LocationProducer_(Context context) {
        context_ = context;
    }

    public static LocationProducer_ getInstance_(Context context) {
        if (instance_ == null) {
            // The notifier is cleared during construction so this bean registers with no view
            // notifier that happens to be active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context keeps the singleton from holding on to the caller's
            // activity.
            instance_ = new LocationProducer_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mBus = MyBus_.getInstance_(context_);
        register();
    }

    @Override
    @Produce
    public GeocodeEvent produceGeocodeEvent() {
        return super.produceGeocodeEvent();
    }

    @Override
    @Produce
    public LocationEvent produceLocationEvent() {
        return super.produceLocationEvent();
    }

    @Override
    public void onLocationUpdated(final Location location) {
        // Returns at once; the cached value and the bus post change only when the runnable runs on
        // the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LocationProducer_.super.onLocationUpdated(location);
            }

        }
        );
    }

    @Override
    public void onGeocodeComplete(final String location) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LocationProducer_.super.onGeocodeComplete(location);
            }

        }
        );
    }

}
