/*
 * Fetches current conditions and weather data from the weather service and hands the results to
 * WeatherProducer. The public getWeather and getCurrentConditions choose a location source from
 * preferences and call the matching overload; those overloads are marked to run in the background.
 * A lookup by place name can also store the coordinates it returns as the custom location.
 * getService builds a RestAdapter on every call, using a Gson set up for string-encoded integers,
 * epoch-second dates and WeatherResponse's own adapter.
 */
package com.mivolia.sbg.morningnews.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.model.CurrentConditions;
import com.mivolia.sbg.morningnews.model.WeatherResponse;
import com.mivolia.sbg.morningnews.network.OkUtils;
import com.mivolia.sbg.morningnews.preferences.Prefs_;
import com.mivolia.sbg.morningnews.producer.WeatherProducer;
import com.mivolia.sbg.morningnews.weather.WeatherService;

import java.io.IOException;
import java.lang.reflect.Type;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.joda.time.DateTime;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

@EBean
public class WeatherClient {
	
	@StringRes(R.string.service_weather_base) String mServiceUrl;
	
	@Pref
	Prefs_ mPrefs;
	
	@Bean
	WeatherProducer mProducer;
	
	public WeatherService getService() {
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setClient(new OkClient(OkUtils.createClient()))
				.setServer(mServiceUrl)
				.setConverter(new GsonConverter(getGson()))
				.setLog(new WeatherServiceLog())
		    .setLogLevel(RestAdapter.LogLevel.BASIC)
				.build();
		return restAdapter.create(WeatherService.class);
	}
	
	public static Gson getGson() {
		// Reads Integer fields that the service may send as strings. The token is taken with
		// nextString, which also accepts numbers, so "42" and 42 both give 42. An empty string or
		// JSON null gives null, and text such as "4.5" raises JsonSyntaxException.
		TypeAdapter<Number> integerTypeAdapter = new TypeAdapter<Number>() {
		  public void write(JsonWriter jsonWriter, Number n) throws IOException {
		    jsonWriter.value(n);
		  }

		  @Override
		  public Number read(JsonReader jsonReader) throws IOException {
		    if (jsonReader.peek() == JsonToken.NULL) {
		      jsonReader.nextNull();
		      return null;
		    }

		    try {
		      String result = jsonReader.nextString();
		      return "".equals(result) ? null : Integer.parseInt(result);
		    } catch (NumberFormatException e) {
		      throw new JsonSyntaxException(e);
		    }
		  }
		};
	    Gson gson = new GsonBuilder()
				.setPrettyPrinting()
				.disableHtmlEscaping()
		        .registerTypeAdapter(Integer.class, integerTypeAdapter)
				.registerTypeAdapter(DateTime.class, new DateTimeTypeConverter())
                .registerTypeAdapter(WeatherResponse.class, new WeatherResponse.WeatherResponseAdapter())
				.create();
		return gson;
	}
	
	public static class DateTimeTypeConverter implements JsonDeserializer<DateTime>
	{
		public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException
		{
			try {
				// Same rule as the news client's converter: epoch seconds are multiplied by 1000,
				// and values that cannot be converted are logged and mapped to null.
				return new DateTime(json.getAsLong() * 1000L);
			} catch (IllegalArgumentException e) {
				MyLog.e(e);
				return null;
			}
		}
	}

	private class WeatherServiceLog implements RestAdapter.Log {
		
		@Override
		public void log(String s) {
			MyLog.d("WeatherClient", s);
		}
	}
	
	public void getCurrentConditions() {
		// Sources are tried in this order. The last known coordinates are used when custom
		// location is off and both are non-zero; otherwise the custom coordinates, if both are
		// non-zero; otherwise the custom location text. A zero in either coordinate counts as
		// unset, so lat 40.7 with lon 0 falls through to the next source.
		if (!mPrefs.useCustomLocation().get() && !(mPrefs.lastLat().get() == 0 || mPrefs.lastLon().get() == 0)) {
			getCurrentConditions(mPrefs.lastLat().get(), mPrefs.lastLon().get());
		} else if (!(mPrefs.customLat().get() == 0 || mPrefs.customLon().get() == 0)) {
			getCurrentConditions(mPrefs.customLat().get(), mPrefs.customLon().get());
		} else {
			getCurrentConditions(mPrefs.customLocation().get());
		}
	}
	
	/**
	 * The call runs on a background thread when made through WeatherClient_, which overrides this
	 * overload. Errors are logged and no update is sent.
	 */
	@Background
	void getCurrentConditions(float lat, float lon) {
		try {
			CurrentConditions currentConditions = getService().currentConditions(lat, lon);
			mProducer.onCurrentConditionsUpdated(currentConditions);
		} catch (Exception e) {
			MyLog.e(e);
		}
		
	}
	
	@Background
	void getCurrentConditions(String location) {
		try {
			CurrentConditions currentConditions = getService().currentConditions(location);
			// With custom location on, the coordinates in the reply arrive as strings and are
			// saved as the custom pair. The next getCurrentConditions or getWeather can then query
			// by coordinates instead of by name.
			if (mPrefs.useCustomLocation().get()) {
				mPrefs.customLat().put(Float.parseFloat(currentConditions.latitude));
				mPrefs.customLon().put(Float.parseFloat(currentConditions.longitude));
			}
			mProducer.onCurrentConditionsUpdated(currentConditions);
		} catch (Exception e) {
			MyLog.e(e);
		}
		
	}
	
	public void getWeather() {
		// Chooses the location source the same way as getCurrentConditions.
		if (!mPrefs.useCustomLocation().get() && !(mPrefs.lastLat().get() == 0 || mPrefs.lastLon().get() == 0)) {
			getWeather(mPrefs.lastLat().get(), mPrefs.lastLon().get());
		} else if (!(mPrefs.customLat().get() == 0 || mPrefs.customLon().get() == 0)) {
			getWeather(mPrefs.customLat().get(), mPrefs.customLon().get());
		} else {
			getWeather(mPrefs.customLocation().get());
		}
	}
	
	@Background
	void getWeather(float lat, float lon) {
		try {
			WeatherResponse weatherResponse = getService().weather(lat, lon);
			mProducer.onWeatherUpdated(weatherResponse);
		} catch (Exception e) {
			MyLog.e(e);
		}
		
	}
	
	@Background
	void getWeather(String location) {
		try {
			WeatherResponse weatherResponse = getService().weather(location);
			// Caches coordinates like the conditions lookup, but here from the current_conditions
			// part of the weather reply. A parse failure or a missing field lands in the catch and
			// skips the update event.
			if (mPrefs.useCustomLocation().get()) {
				mPrefs.customLat().put(Float.parseFloat(weatherResponse.current_conditions.latitude));
				mPrefs.customLon().put(Float.parseFloat(weatherResponse.current_conditions.longitude));
			}
			mProducer.onWeatherUpdated(weatherResponse);
		} catch (Exception e) {
			MyLog.e(e);
		}
		
	}

}
