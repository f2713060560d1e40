/*
 * Holds one day's forecast: minimum and maximum values for temperature, feels-like, humidity, dew
 * point, clouds, wind and precipitation type, each with the time it occurs and a unit string. It
 * also holds the day's start, end and name, and icon and precipitation-chance fields.
 * WeatherResponse keys each instance by day_start reduced to its day, the same reduction
 * isTodaysForecast applies.
 */
package com.mivolia.sbg.morningnews.model;

import com.mivolia.sbg.morningnews.util.GenericUtils;

import org.joda.time.DateTime;

public class DailyForecast {
	public String min_temp;
	public String max_temp;
	public String min_feels_like;
	public String max_feels_like;
	public String min_relative_humidity;
	public String max_relative_humidity;
	public String min_dew_point;
	public String max_dew_point;
	public String min_clouds;
	public String max_clouds;
	public DateTime max_time;
	public DateTime min_time;

	public String min_wind_speed;
	public String max_wind_speed;
	public String min_wind_direction;
	public String max_wind_direction;

	/**
	 * Each *_time field gives the time of the min or max value with the matching name.
	 */
	public DateTime min_wind_speed_time;
	public DateTime max_wind_speed_time;
	public DateTime min_wind_direction_time;
	public DateTime max_wind_direction_time;
	public DateTime min_feels_like_time;
	public DateTime max_feels_like_time;
	public DateTime min_relative_humidity_time;
	public DateTime max_relative_humidity_time;
	public DateTime min_dew_point_time;
	public DateTime max_dew_point_time;
	public DateTime min_clouds_time;
	public DateTime max_clouds_time;

	public String unit_temp;
	public String unit_wind_speed;
	public String unit_wind_direction;
	public String unit_feels_like;
	public String unit_relative_humidity;
	public String unit_dew_point;
	public String unit_clouds;

	public String min_precip_type;
	public String max_precip_type;
	public DateTime min_precip_type_time;
	public DateTime max_precip_type_time;

	public DateTime day_start;
	public DateTime day_end;
	public String day_name;

	public Integer icon;
	public String icon_url;
	public String pop_min;
	public String pop_max;
	public String precip_chance;

	public String icon_description;
	public String icon_summary;

	public String unit_precip_type;

	/**
	 * Compares both times after truncating each to midnight of its day, so any time today matches
	 * today's start; throws if day_start is null.
	 */
	public boolean isTodaysForecast() {
		// Both sides pass through the same GenericUtils.timeAsNearestDay call, so the result
		// depends only on the day and not on the hour.
		DateTime today = GenericUtils.timeAsNearestDay(new DateTime().getMillis());
		DateTime thisForecast = GenericUtils.timeAsNearestDay(day_start.getMillis());
		return today.equals(thisForecast);
	}
}
