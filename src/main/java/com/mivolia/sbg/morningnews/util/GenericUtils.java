/*
 * Static helpers for three jobs. JSON is parsed through one shared Gson that has DateTime and
 * WeatherResponse adapters. Epoch times are rounded to the hour or cut to the start of the day,
 * and a view's visibility is toggled.
 */
package com.mivolia.sbg.morningnews.util;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mivolia.sbg.morningnews.model.WeatherResponse;
import com.mivolia.sbg.morningnews.rest.WeatherClient;

import org.joda.time.DateTime;

public class GenericUtils {


    /**
     * Built once in the static initializer and reused by every parse, so the custom adapters apply
     * to all callers.
     */
    private final static Gson gson;

    static {
        // custom gson builder to parse dates and time
        gson = new GsonBuilder()
                .setPrettyPrinting()
                .disableHtmlEscaping()
                .registerTypeAdapter(DateTime.class, new WeatherClient.DateTimeTypeConverter())
                .registerTypeAdapter(WeatherResponse.class, new WeatherResponse.WeatherResponseAdapter())
                .create();

    }



    public static <DeserializedModel> DeserializedModel stringToModel(
            String model,
            Class<DeserializedModel> classofObject) {

        // Gson returns null for null or empty input and throws JsonSyntaxException on malformed
        // JSON.
        return  gson.fromJson(model, classofObject);
    }

    /**
     * The provided epoch time is rounded to the closest hour
     * @param epochTimeStamp the time in epoch milliseconds
     * @return the time rounded to the closest hour
     */
    public static DateTime timeAsNearestHour(long epochTimeStamp) {

        DateTime roundedDate = new DateTime(epochTimeStamp);
        // Minutes above 30 round up, so 7:31 becomes 8:00, while 7:30 becomes 7:00. Seconds are
        // ignored, so 7:30:59 also rounds down.
        if (roundedDate.getMinuteOfHour() > 30L) {
            roundedDate = roundedDate.plusHours(1);
        }
        return roundedDate
                .withMinuteOfHour(0)
                .withSecondOfMinute(0)
                .withMillisOfSecond(0);
    }

    public static DateTime timeAsNearestDay(long epochTimeStamp) {


        // Truncates to midnight of the same day in the default time zone, e.g. 18:45 becomes 00:00
        // that day; it never moves to the next day.
        return new DateTime(epochTimeStamp)
                .withHourOfDay(0)
                .withMinuteOfHour(0)
                .withSecondOfMinute(0)
                .withMillisOfSecond(0);
    }

    public static int flipViewVisibility(int visibility) {
        // Only VISIBLE maps to GONE; INVISIBLE and GONE both map to VISIBLE.
        if(visibility == View.VISIBLE) {
            return View.GONE;
        } else {
            return View.VISIBLE;
        }
    }
}
