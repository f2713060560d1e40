package com.mivolia.sbg.morningnews.weather;

import com.mivolia.sbg.morningnews.model.WeatherResponse;

/**
 * Bus event carrying the latest full weather response.
 */
public class WeatherEvent {
    public final WeatherResponse weatherResponse;

    public WeatherEvent(WeatherResponse weatherResponse) {
        this.weatherResponse = weatherResponse;
    }
}
