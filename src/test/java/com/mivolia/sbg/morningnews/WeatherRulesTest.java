/*
 * Checks the weather model's parsing and time helpers without starting the app: the Gson from
 * WeatherClient turns the service's JSON into maps keyed by hour and by day, GenericUtils rounds
 * epoch milliseconds to those keys, and State maps state names to codes. The expected keys are
 * built with the same Joda-Time values the parser produces, so the checks compare equal DateTime
 * objects.
 */
package com.mivolia.sbg.morningnews;

import com.mivolia.sbg.morningnews.location.State;
import com.mivolia.sbg.morningnews.model.WeatherResponse;
import com.mivolia.sbg.morningnews.rest.WeatherClient;
import com.mivolia.sbg.morningnews.util.GenericUtils;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Reading the weather service's answer, rounding times to forecast keys, and state codes.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {

    /**
     * A fixed 7:00 local time keeps the rounding of every expected key predictable.
     */
    private static final DateTime SEVEN = new DateTime(2026, 3, 10, 7, 0);

    /**
     * One hourly entry: time in epoch seconds, temperature as a string.
     */
    private static String hour(DateTime time, String temp) {
        return "{\"time\": " + time.getMillis() / 1000 + ", \"temp\": \"" + temp + "\"}";
    }

    @Test
    public void responseKeysHoursAndDaysAndStopsAtAnHourWithoutTemperature() {
        // Hours are 7:40 ("61"), 8:10 ("63"), 9:00 with an empty temperature, and 10:00 ("66").
        // Both 7:40 and 8:10 round to 8:00 and the later "63" replaces "61"; parsing stops at the
        // empty 9:00 entry, so 10:00 is never read and 8:00 is both the earliest and the latest
        // key.
        String json = "{\"current_conditions\": {\"city\": \"Florence\", \"temperature\": \"70\"},"
                + " \"hourly_forecast\": [" + hour(SEVEN.plusMinutes(40), "61") + ", " + hour(SEVEN.plusHours(1).plusMinutes(10), "63")
                + ", " + hour(SEVEN.plusHours(2), "") + ", " + hour(SEVEN.plusHours(3), "66") + "],"
                + " \"forecast\": [{\"day_start\": " + SEVEN.getMillis() / 1000 + ", \"max_temp\": \"80\"}]}";

        WeatherResponse response = WeatherClient.getGson().fromJson(json, WeatherResponse.class);

        assertEquals("70", response.current_conditions.temperature);
        assertEquals(1, response.hourlyForecasts.size());
        assertEquals("63", response.hourlyForecasts.get(SEVEN.plusHours(1)).temp);
        assertEquals(SEVEN.plusHours(1), response.earliestHourlyForecastDate);
        assertEquals(SEVEN.plusHours(1), response.latestHourlyForecastDate);
        // The daily entry is keyed by the midnight of its day_start.
        assertNotNull(response.dailyForecasts.get(SEVEN.withTimeAtStartOfDay()));
    }

    @Test
    public void timesRoundToTheHourAndCutToTheDay() {
        // Rounding turns at the half hour: 7:30:59 still gives 7:00, while 7:31 gives 8:00.
        assertEquals(SEVEN, GenericUtils.timeAsNearestHour(SEVEN.plusMinutes(30).plusSeconds(59).getMillis()));
        assertEquals(SEVEN.plusHours(1), GenericUtils.timeAsNearestHour(SEVEN.plusMinutes(31).getMillis()));
        // 23:00 is cut back to the midnight that starts the same day, not rounded to the next one.
        assertEquals(SEVEN.withTimeAtStartOfDay(), GenericUtils.timeAsNearestDay(SEVEN.plusHours(16).getMillis()));
    }

    @Test
    public void stateNamesBecomeCodes() {
        // Full names become two-letter codes, DC included; a name with no code, such as Ontario,
        // comes back unchanged.
        assertEquals("SC", State.getStateAbbreviation("South Carolina"));
        assertEquals("DC", State.getStateAbbreviation("District of Columbia"));
        assertEquals("NY", State.getStateAbbreviation("New York"));
        assertEquals("Ontario", State.getStateAbbreviation("Ontario"));
    }
}
