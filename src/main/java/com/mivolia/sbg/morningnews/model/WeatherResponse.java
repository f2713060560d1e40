/*
 * Holds a parsed weather response: current conditions, hourly forecasts keyed by hour, daily
 * forecasts keyed by day, and the earliest and latest hourly keys. The nested Gson deserializer
 * builds it: it parses current_conditions first, then the hourly_forecast array, then the forecast
 * array. Each element is converted through GenericUtils.stringToModel.
 */
package com.mivolia.sbg.morningnews.model;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mivolia.sbg.morningnews.util.GenericUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;

import org.joda.time.DateTime;

public class WeatherResponse {
	/**
	 * Keys are times reduced to the hour by GenericUtils.timeAsNearestHour; a later entry in the
	 * same hour replaces an earlier one.
	 */
	public HashMap<DateTime, HourlyForecast> hourlyForecasts = new HashMap<DateTime, HourlyForecast>();
	/**
	 * Keys are day_start reduced by GenericUtils.timeAsNearestDay, the form
	 * DailyForecast.isTodaysForecast also compares in.
	 */
	public HashMap<DateTime, DailyForecast> dailyForecasts = new HashMap<DateTime, DailyForecast>();

	/**
	 * Span of the hourly keys kept; both stay null when no hourly entry has a temperature.
	 */
	public DateTime earliestHourlyForecastDate;
	public DateTime latestHourlyForecastDate;
	public CurrentConditions current_conditions;

	public WeatherResponse getInstance() { return mInstance; }

	private WeatherResponse mInstance = this;

	public static final class WeatherResponseAdapter implements JsonDeserializer<WeatherResponse> {

		@Override
		public WeatherResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException {
			WeatherResponse weatherResponse = new WeatherResponse();
			// Any failure, such as a missing key or a null time, is printed and swallowed. The
			// response is returned with whatever was filled before the failure, e.g. current
			// conditions without forecasts.
			try {
				JsonObject weatherResponseObject = json.getAsJsonObject();

				String currentConditions = weatherResponseObject.get("current_conditions").toString();
				weatherResponse.current_conditions = GenericUtils.stringToModel(currentConditions, CurrentConditions.class);

				JsonArray jsonHourlyForecasts = weatherResponseObject.get("hourly_forecast").getAsJsonArray();
				Iterator<JsonElement> i = jsonHourlyForecasts.iterator();
				JsonArray jsonDailyForecasts = weatherResponseObject.get("forecast").getAsJsonArray();
				Iterator<JsonElement> j = jsonDailyForecasts.iterator();

				while (i.hasNext()) {
					String hourlyForecastString = i.next().toString();
					HourlyForecast hourlyForecast = GenericUtils.stringToModel(
							hourlyForecastString, HourlyForecast.class);
					DateTime hourlyForecastDate = GenericUtils.timeAsNearestHour(hourlyForecast.time.getMillis());
					if (!TextUtils.isEmpty(hourlyForecast.temp)) {
						// The first kept entry sets both bounds; after that each bound moves only
						// when an hour lies outside it.
						weatherResponse.earliestHourlyForecastDate = (weatherResponse.earliestHourlyForecastDate == null ||
								hourlyForecastDate.getMillis() < weatherResponse.earliestHourlyForecastDate.getMillis()) ?
								hourlyForecastDate :
								weatherResponse.earliestHourlyForecastDate;
						weatherResponse.latestHourlyForecastDate = (weatherResponse.latestHourlyForecastDate == null ||
								hourlyForecastDate.getMillis() > weatherResponse.latestHourlyForecastDate.getMillis()) ?
								hourlyForecastDate :
								weatherResponse.latestHourlyForecastDate;
						weatherResponse.hourlyForecasts.put(hourlyForecastDate, hourlyForecast);
					} else {
						// The first entry with an empty temp ends the hourly pass, so any later
						// entries are ignored even if they carry a temperature.
						break;
					}
				}
				while (j.hasNext()) {
					String dailyForecastString = j.next().toString();
					DailyForecast dailyForecast = GenericUtils.stringToModel(
							dailyForecastString, DailyForecast.class);
					// A daily entry with a null day_start throws here, which stops the remaining
					// daily entries.
					weatherResponse.dailyForecasts
							.put(GenericUtils.timeAsNearestDay(dailyForecast.day_start.getMillis()), dailyForecast);
				}
			} catch (Exception e){
				e.printStackTrace();
			}

			return weatherResponse;
		}

	}
}
