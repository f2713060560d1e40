/*
 * Caches the last current conditions and the last full weather response, and posts bus events when
 * either one updates. Its @Produce methods replay the cached values to each newly registered
 * subscriber. They return null while nothing is cached, and Otto then delivers nothing. The
 * location-change event works as a one-shot flag instead of a cache. Update methods marked
 * @UiThread run on the main thread, while onWeatherLocationChanged runs on the caller's thread.
 */
package com.mivolia.sbg.morningnews.producer;

import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.bean.MyBus;
import com.mivolia.sbg.morningnews.model.CurrentConditions;
import com.mivolia.sbg.morningnews.model.WeatherResponse;
import com.mivolia.sbg.morningnews.weather.CurrentConditionsEvent;
import com.mivolia.sbg.morningnews.weather.WeatherEvent;
import com.mivolia.sbg.morningnews.weather.WeatherLocationEvent;
import com.squareup.otto.Produce;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean(scope = EBean.Scope.Singleton)
public class WeatherProducer {


	@Bean
	MyBus mBus;
	/**
	 * Cached for replay. Both stay null until the first non-null update.
	 */
	private CurrentConditions mLastCurrentConditions;
	private WeatherResponse mLastWeatherResponse;
	private boolean mLocationChanged;

	@AfterInject
	void register() {
		mBus.register(this);
	}

	/**
	 * A null argument is ignored: the cache keeps its old value and nothing is posted.
	 */
	@UiThread
	public void onCurrentConditionsUpdated(CurrentConditions currentConditions) {
		MyLog.d("onCurrentConditionsUpdated " + currentConditions);
		if (currentConditions != null) {
			mLastCurrentConditions = currentConditions;
			mBus.post(produceCurrentConditionsEvent());
		}
	}

	@Produce
	public CurrentConditionsEvent produceCurrentConditionsEvent() {
		MyLog.d("produceCurrentConditionsEvent");
		// Null until the first non-null conditions arrive, so early subscribers get no event.
		return mLastCurrentConditions != null ? new CurrentConditionsEvent(
				mLastCurrentConditions) : null;
	}

	@UiThread
	public void onWeatherUpdated(WeatherResponse weatherResponse) {
		MyLog.d("onWeatherUpdated " + weatherResponse);
		// A null response leaves both caches untouched and posts nothing.
		if (weatherResponse != null) {
			mLastWeatherResponse = weatherResponse;
			// A full weather response also carries the current conditions, cached and posted as such.
			onCurrentConditionsUpdated(weatherResponse.current_conditions);
			mBus.post(produceWeatherEvent());
		}
	}

	@Produce
	public WeatherEvent produceWeatherEvent() {
		return mLastWeatherResponse != null ? new WeatherEvent(mLastWeatherResponse)
				: null;
	}

	public void onWeatherLocationChanged() {
		mLocationChanged = true;
		mBus.post(produceWeatherLocationEvent());
	}

	@Produce
	public WeatherLocationEvent produceWeatherLocationEvent() {
		WeatherLocationEvent event = null;
		// The flag is cleared as soon as an event is produced. The post made by
		// onWeatherLocationChanged consumes it, so a subscriber that registers later gets null and
		// no event.
		if (mLocationChanged) {
			mLocationChanged = false;
			event = new WeatherLocationEvent();
		}
		return event;
	}
}
