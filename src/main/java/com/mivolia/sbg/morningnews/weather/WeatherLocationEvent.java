package com.mivolia.sbg.morningnews.weather;

/**
 * Bus event telling that the place the weather is shown for has changed.
 */
public class WeatherLocationEvent {
}
