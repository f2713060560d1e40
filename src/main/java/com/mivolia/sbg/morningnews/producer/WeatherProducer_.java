/*
 * Generated subclass that supplies the singleton for WeatherProducer. init_ sets the bus before
 * calling register, so registration sees the injected instance. The weather and current-conditions
 * update methods are queued on a main-looper Handler, so callers on any thread have the cache
 * update and the post run on the UI thread. All three producer methods are declared again with
 * @Produce so the registered class carries the annotation. onWeatherLocationChanged is not
 * overridden and still runs on the caller's thread.
 */
package com.mivolia.sbg.morningnews.producer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivolia.sbg.morningnews.bean.MyBus_;
import com.mivolia.sbg.morningnews.model.CurrentConditions;
import com.mivolia.sbg.morningnews.model.WeatherResponse;
import com.mivolia.sbg.morningnews.weather.CurrentConditionsEvent;
import com.mivolia.sbg.morningnews.weather.WeatherEvent;
import com.mivolia.sbg.morningnews.weather.WeatherLocationEvent;
import com.squareup.otto.Produce;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class WeatherProducer_
    extends WeatherProducer
{

    private Context context_;
    private static WeatherProducer_ instance_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private WeatherProducer_(Context context) {
        context_ = context;
    }

    /**
     * Created once on the application context. Later calls return the cached instance and ignore
     * their argument.
     */
    public static WeatherProducer_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view notifier is cleared while the bean is built and restored afterward.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new WeatherProducer_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mBus = MyBus_.getInstance_(context_);
        register();
    }

    @Produce
    @Override
    public WeatherLocationEvent produceWeatherLocationEvent() {
        return super.produceWeatherLocationEvent();
    }

    @Produce
    @Override
    public CurrentConditionsEvent produceCurrentConditionsEvent() {
        return super.produceCurrentConditionsEvent();
    }

    @Produce
    @Override
    public WeatherEvent produceWeatherEvent() {
        return super.produceWeatherEvent();
    }

    /**
     * The base method calls onCurrentConditionsUpdated on this object, which lands in the override
     * below and is queued again. In that base call the weather event is posted first, and the
     * current-conditions event follows in a later main-loop message.
     */
    @Override
    public void onWeatherUpdated(final WeatherResponse weatherResponse) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                WeatherProducer_.super.onWeatherUpdated(weatherResponse);
            }
        });
    }

    /**
     * Each call becomes a separate Handler message. Updates from one thread run in the order they
     * were queued.
     */
    @Override
    public void onCurrentConditionsUpdated(final CurrentConditions currentConditions) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                WeatherProducer_.super.onCurrentConditionsUpdated(currentConditions);
            }
        });
    }

}
