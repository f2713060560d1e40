/*
 * Subclass that wires WeatherClient's preferences, base URL and producer from a Context. It
 * overrides the four location overloads so that each queues the base implementation on
 * AndroidAnnotations' BackgroundExecutor and returns at once. Because the base class's public
 * getWeather and getCurrentConditions call these overloads on this object, they run in the
 * background too.
 */
package com.mivolia.sbg.morningnews.rest;

import android.content.Context;

import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.preferences.Prefs_;
import com.mivolia.sbg.morningnews.producer.WeatherProducer_;

import org.androidannotations.api.BackgroundExecutor;

public final class WeatherClient_
    extends WeatherClient
{

    private Context context_;

    private WeatherClient_(Context context) {
        context_ = context;
        init_();
    }

    public static WeatherClient_ getInstance_(Context context) {
        return new WeatherClient_(context);
    }

    private void init_() {
        mPrefs = new Prefs_(context_);
        mServiceUrl = context_.getResources().getString(R.string.service_weather_base);
        mProducer = WeatherProducer_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    public void getWeather(final float lat, final float lon) {
        // The call to super runs the base method on the executor's thread, and any throwable
        // escaping it is handed to the default uncaught-exception handler. The base methods catch
        // Exception themselves, so only throwables outside Exception reach that path.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    WeatherClient_.super.getWeather(lat, lon);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public void getWeather(final String location) {
        // Same dispatch for a lookup by place name, including the preference updates that the base
        // method makes on the executor's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    WeatherClient_.super.getWeather(location);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public void getCurrentConditions(final float lat, final float lon) {
        // Conditions by coordinates, queued the same way as the weather call above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    WeatherClient_.super.getCurrentConditions(lat, lon);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public void getCurrentConditions(final String location) {
        // Conditions by place name; the base method's coordinate caching also runs on the
        // executor's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    WeatherClient_.super.getCurrentConditions(location);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
