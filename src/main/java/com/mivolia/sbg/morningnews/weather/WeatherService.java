/*
 * Retrofit interface for the weather backend. Each call blocks and returns the parsed body, and
 * both endpoints can be queried either by coordinates or by place name.
 */
package com.mivolia.sbg.morningnews.weather;

import com.mivolia.sbg.morningnews.model.CurrentConditions;
import com.mivolia.sbg.morningnews.model.WeatherResponse;

import retrofit.http.GET;
import retrofit.http.Query;

public interface WeatherService {

	/**
	 * By coordinates, e.g. /api/current?lat=40.7&lon=-74.0, or by place name,
	 * e.g. /api/current?location=Myrtle+Beach,+SC.
	 */
	@GET("/api/current")
	CurrentConditions currentConditions(@Query("lat") float lat, @Query("lon") float lon);

	@GET("/api/current")
	CurrentConditions currentConditions(@Query("location") String location);

	/**
	 * The full weather, asked for in the same two ways as the current conditions.
	 */
	@GET("/api/weather")
	WeatherResponse weather(@Query("lat") float lat, @Query("lon") float lon);

	@GET("/api/weather")
	WeatherResponse weather(@Query("location") String location);
}
