/*
 * Checks the Weather screen's tabs and the forecast fragment against the server's own weather
 * data. openWeather reaches the screen from Home as a user does, so the location and data Home
 * loaded carry into the forecast. Expected values are then read back from the server with
 * serverGet and compared with the displayed text. Day buttons switch the details between current
 * conditions (day 0) and the daily forecasts, and the hour seek bar picks an hourly entry within
 * the selected day.
 */
package com.mivolia.sbg.morningnews;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivolia.sbg.morningnews.activity.HomeActivity_;
import com.mivolia.sbg.morningnews.activity.WeatherActivity_;
import com.mivolia.sbg.morningnews.fragment.ForecastFragment;
import com.mivolia.sbg.morningnews.fragment.LocationSearchDialogFragment;
import com.mivolia.sbg.morningnews.fragment.WSIWeatherFragment;

import org.joda.time.DateTime;
import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J13 Weather screen, J14 forecast.
 */
public class WeatherTest extends AppTestCase {

    /**
     * Opens Weather as a user does: Home first, then a tap on its current conditions.
     */
    private WeatherActivity_ openWeather() {
        // These coordinates must match the lat and lon in the query the test later sends to the
        // server.
        giveDeviceLocation(33.69, -78.89);
        prefs().showTutorial().put(false);
        HomeActivity_ home = launch(HomeActivity_.class, startApp());
        // Tapping is only meaningful once Home has shown a temperature, that is, once weather has
        // loaded.
        waitFor(() -> ((TextView) home.findViewById(R.id.home_weather_temp_textview)).length() > 0);
        home.getSupportFragmentManager().findFragmentById(R.id.home_weather_fragment).getView().performClick();
        Intent weather = nextStarted(WeatherActivity_.class);
        // Home is paused, as it would be when Weather covers it.
        controllerOf(home).pause();
        return launch(WeatherActivity_.class, weather);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void weatherScreenKeepsItsTabAcrossRecreation() {
        WeatherActivity_ weather = launch(WeatherActivity_.class);
        // Two tabs: the forecast at index 0 and the weather map at index 1.
        assertEquals(2, weather.getSupportActionBar().getTabCount());
        assertTrue(weather.getSupportFragmentManager().findFragmentByTag("forecast") instanceof ForecastFragment);

        // Map and back within one frame: the map's view is gone before its first layout.
        weather.getSupportActionBar().setSelectedNavigationItem(1);
        weather.getSupportActionBar().setSelectedNavigationItem(0);
        idleMain();
        weather.getSupportActionBar().setSelectedNavigationItem(1);
        idleMain();
        // After idling on index 1, the map fragment is attached under the tag "weather".
        assertTrue(weather.getSupportFragmentManager().findFragmentByTag("weather") instanceof WSIWeatherFragment);

        // Recreation must restore the selected tab rather than fall back to the forecast.
        WeatherActivity_ recreated = controllerOf(weather).recreate().get();
        assertEquals(1, recreated.getSupportActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void forecastShowsConditionsHoursAndDays() throws Exception {
        WeatherActivity_ weather = openWeather();
        Fragment forecast = weather.getSupportFragmentManager().findFragmentByTag("forecast");
        View root = forecast.getView();
        ViewGroup days = (ViewGroup) root.findViewById(R.id.daily_forecast_container);
        // Seven day buttons and a visible details panel show that the forecast data has been
        // bound.
        waitFor(() -> days.getChildCount() == 7 && root.findViewById(R.id.weather_details_top).getVisibility() == View.VISIBLE);
        // The banner is 50 dp high (mdpi) and the forecast has the rest.
        assertEquals(50, weather.findViewById(R.id.ad_container).getHeight());
        assertTrue(root.getHeight() > 0);

        // Uses the same endpoint and query the app sends for this location.
        JsonObject server = serverGet("/weather/api/weather?lat=33.69&lon=-78.89").getAsJsonObject();
        JsonObject current = server.getAsJsonObject("current_conditions");
        assertEquals("Myrtle Beach, SC", text(root, R.id.weather_location_textview));
        assertEquals(current.get("temperature").getAsString() + "°F", text(root, R.id.weather_temperature_textview));
        // A fixed expectation for current conditions, not read from the server.
        assertEquals("0.00 in", text(root, R.id.weather_precipitation_value));
        assertEquals(current.get("relative_humidity").getAsString() + "%", text(root, R.id.weather_humidity_value));

        SeekBar hours = (SeekBar) root.findViewById(R.id.weather_hourly_seekbar);
        assertTrue(hours.isEnabled());
        // Asking for hour 0 today is raised to the current hour, since earlier hours have passed.
        hours.setProgress(0);
        assertEquals(new DateTime().getHourOfDay(), hours.getProgress());

        idleMain();
        // An alpha of 0.3 marks an end of the day strip and 1 a direction that can still scroll:
        // at the start the left arrow is dim, after one step both are bright, after two the right
        // one is dim.
        assertEquals(0.3f, root.findViewById(R.id.daily_left_arrow).getAlpha(), 0.01);
        root.findViewById(R.id.daily_right_arrow).performClick();
        // 400 ms lets the scroll finish before the alpha is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1f, root.findViewById(R.id.daily_left_arrow).getAlpha(), 0.01);
        assertEquals(1f, root.findViewById(R.id.daily_right_arrow).getAlpha(), 0.01);
        root.findViewById(R.id.daily_right_arrow).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0.3f, root.findViewById(R.id.daily_right_arrow).getAlpha(), 0.01);

        // Day 2 shows a min - max range, the precipitation chance, the maximum wind and the
        // hourly-unavailable notice.
        days.getChildAt(2).performClick();
        JsonObject third = server.getAsJsonArray("forecast").get(2).getAsJsonObject();
        assertEquals(third.get("min_temp").getAsString() + " - " + third.get("max_temp").getAsString() + "°F",
                text(root, R.id.weather_temperature_textview));
        assertEquals(third.get("precip_chance").getAsString() + "%", text(root, R.id.weather_precipitation_value));
        assertEquals(third.get("max_wind_speed").getAsString() + " mph", text(root, R.id.weather_wind_value));
        assertEquals(View.VISIBLE, root.findViewById(R.id.weather_hourly_unavailable_textview).getVisibility());
        // Day 0 goes back to the current conditions.
        days.getChildAt(0).performClick();
        assertEquals(current.get("sky_conditions").getAsString(), text(root, R.id.weather_summary_textview));
        assertEquals(current.get("wind_speed").getAsString() + " mph", text(root, R.id.weather_wind_value));

        days.getChildAt(1).performClick();
        // On day 1 (tomorrow), progress 10 selects 10:00; the expected temperature is the hourly
        // entry whose epoch-second time equals tomorrow at 10:00 local.
        hours.setProgress(10);
        long tomorrowTen = new DateTime().withTimeAtStartOfDay().plusDays(1).withHourOfDay(10).getMillis() / 1000L;
        JsonArray hourly = server.getAsJsonArray("hourly_forecast");
        String temperature = null;
        for (int i = 0; i < hourly.size(); i++) {
            if (hourly.get(i).getAsJsonObject().get("time").getAsLong() == tomorrowTen) {
                temperature = hourly.get(i).getAsJsonObject().get("temp").getAsString();
            }
        }
        assertEquals(temperature + "°F", text(root, R.id.weather_temperature_textview));

        // Tapping the location name opens the location search dialog once the main thread runs.
        root.findViewById(R.id.weather_location_textview).performClick();
        idleMain();
        assertTrue(weather.getSupportFragmentManager().findFragmentByTag("location_search") instanceof LocationSearchDialogFragment);
    }
}
