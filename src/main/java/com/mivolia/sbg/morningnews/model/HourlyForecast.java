/*
 * Holds one entry of the hourly_forecast array. WeatherResponse keys each entry by its time
 * reduced to the hour, and it keeps entries only while temp is non-empty.
 */
package com.mivolia.sbg.morningnews.model;

import org.joda.time.DateTime;

public class HourlyForecast {
	public DateTime time;
	public String cloud;
	public String dew_point;
	public String feels_like;

	public String precip_chance;
	public String precip_type;
	public String wind_direction;
	public String wind_speed;
	public String temp;
	public String relative_humidity;
	public Integer icon;
	public String icon_url;

	public String pop;
	public String accum_rain_total;
	public String accum_snow_total;
	public String accum_ice_total;
}
