/*
 * Plain holder for the current_conditions part of a weather response, filled from its JSON text by
 * GenericUtils.stringToModel. Most readings are kept as strings exactly as received, while
 * observed_time, sunrise and sunset are Joda DateTime values.
 */
package com.mivolia.sbg.morningnews.model;

import org.joda.time.DateTime;

public class CurrentConditions {
	public BackgroundImages background_image;
	public String city;
	public String zip;
	public String ceiling;
	public String relative_humidity;
	public String altimeter;
	public String dew_point;
	public String feels_like;
	public String heat_index;
	public DateTime observed_time;
	public String precip_today;
	public String pressure;
	public String pressure_tendency;
	public String sky_conditions;
	public String snow_depth;
	public DateTime sunrise;
	public DateTime sunset;
	public String temperature;
	public String visibility;
	public String wind_chill;
	public String wind_direction;
	public String wind_direction_degrees;
	public String wind_gusts;
	public String wind_speed;
	public String latitude;
	public String longitude;
	public String state;
	public String high_today;
	public String low_today;
	public String high_yesterday;
	public String low_yesterday;

	private Integer icon;
	public String icon_url;

	/**
	 * Holder for background_image with one string per size: small, medium, large and huge.
	 */
	public static class BackgroundImages {
		public String small;
		public String medium;
		public String large;
		public String huge;
	}
}
