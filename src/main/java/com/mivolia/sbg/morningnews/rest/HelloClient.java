/*
 * Builds the Retrofit NewsService used by the article, navigation and initialization clients.
 * getService assembles a new RestAdapter on every call from an OkClient wrapping the client that
 * OkUtils creates, the base URL from the service_base string resource, and a Gson converter from
 * getGson. Requests are logged at BASIC level through MyLog. Dates in responses are read as Unix
 * seconds.
 */
package com.mivolia.sbg.morningnews.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.network.OkUtils;

import java.lang.reflect.Type;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.res.StringRes;
import org.joda.time.DateTime;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

@EBean
public class HelloClient {
	
	@StringRes(R.string.service_base) String mServiceUrl;
	
	public NewsService getService() {
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setClient(new OkClient(OkUtils.createClient()))
				.setServer(mServiceUrl)
				.setConverter(new GsonConverter(getGson()))
				.setLog(new HelloServiceLog())
		    	.setLogLevel(RestAdapter.LogLevel.BASIC)
				.build();
		return restAdapter.create(NewsService.class);
	}
	
	public static Gson getGson() {
	    Gson gson = new GsonBuilder()
				.setPrettyPrinting()
				.disableHtmlEscaping()
				.registerTypeAdapter(DateTime.class, new DateTimeTypeConverter())
				.create();
		return gson;
	}
	
	public static class DateTimeTypeConverter implements JsonDeserializer<DateTime>
	{
		public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
				throws JsonParseException
		{
			try {
				// Treats the JSON value as seconds since the epoch and scales it to milliseconds,
				// so 1400000000 becomes 1400000000000 ms. A value that cannot be read as a long is
				// logged and turned into null, so one bad field does not abort the whole parse.
				return new DateTime(json.getAsLong() * 1000L);
			} catch (IllegalArgumentException e) {
				MyLog.e(e);
				return null;
			}
		}
	}

	private class HelloServiceLog implements RestAdapter.Log {
		
		@Override
		public void log(String s) {
			MyLog.d("HelloClient", s);
		}
	}
	
}
