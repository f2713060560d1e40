/*
 * Robolectric tests of how the home screen and the weather client choose a place, store it in
 * preferences and turn it into weather requests. Checks mostly read the log: requested() scans
 * entries under the "WeatherClient" tag for an outgoing GET whose text contains the expected
 * query, so each test clears ShadowLog before the action it checks. deviceLocationOff() disables
 * both location providers so the code falls back to a named place. The search test opens the
 * dialog fragment tagged "location_search", picks a suggestion, then uses the dialog's positive
 * button to return to the device location.
 */
package com.mivolia.sbg.morningnews;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Address;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivolia.sbg.morningnews.activity.HomeActivity_;
import com.mivolia.sbg.morningnews.fragment.LocationSearchDialogFragment;
import com.mivolia.sbg.morningnews.rest.WeatherClient;
import com.mivolia.sbg.morningnews.rest.WeatherClient_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J15 device location and weather, J16 location search.
 */
public class LocationTest extends AppTestCase {

    /**
     * Matching is by substring, so extra parameters after the query still match. Log lines written
     * before the last ShadowLog.clear() also count, which is why callers clear first.
     */
    private static boolean requested(String query) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WeatherClient")) {
            if (item.msg.startsWith("---> HTTP GET") && item.msg.contains(query)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if no view
     * has that id.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Both the GPS and the network provider are switched off on the shadow LocationManager, so the
     * code under test finds neither enabled.
     */
    private static void deviceLocationOff() {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    @Test
    public void deviceLocationIsStoredGeocodedAndUsedForTheWeather() {
        // Only locality and admin area are set. The assertions below expect the label "Florence,
        // SC" built from these two fields.
        Address address = new Address(Locale.US);
        address.setLocality("Florence");
        address.setAdminArea("South Carolina");
        DeviceGeocoder.ADDRESSES.add(address);
        giveDeviceLocation(34.2, -79.76);
        prefs().showTutorial().put(false);
        // Clears the log so only requests made from this launch on can satisfy requested().
        ShadowLog.clear();

        HomeActivity_ home = launch(HomeActivity_.class, startApp());

        waitFor(() -> "Florence, SC".equals(text(home.getWindow().getDecorView(), R.id.home_location_textview)));
        assertEquals("Florence, SC", prefs().lastLocation().get());
        // Latitude and longitude are stored as floats, so they are compared within 0.001: 34.2 has
        // no exact float form.
        assertEquals(34.2f, prefs().lastLat().get(), 0.001f);
        assertEquals(-79.76f, prefs().lastLon().get(), 0.001f);
        // Both the forecast and the current-conditions request carry the device coordinates, not a
        // place name.
        waitFor(() -> requested("/weather/api/weather?lat=34.2&lon=-79.76"));
        assertTrue(requested("/weather/api/current?lat=34.2&lon=-79.76"));
    }

    @Test
    public void weatherComesForTheDeviceLocationThoughNoPlaceIsFound() {
        giveDeviceLocation(34.2, -79.76);
        prefs().showTutorial().put(false);
        startApp();
        // Each pass sets a different geocoder answer and relaunches home. The weather request must
        // still go out by coordinates, so the coordinate path does not depend on a place being
        // found. Clearing the log on each pass keeps the previous pass's request from satisfying
        // the wait.
        for (String answer : new String[]{"empty", "null", "fail"}) {
            DeviceGeocoder.answer = answer;
            ShadowLog.clear();
            launch(HomeActivity_.class);
            waitFor(() -> requested("/weather/api/weather?lat=34.2&lon=-79.76"));
        }
    }

    @Test
    public void withLocationOffTheWeatherComesBySavedPlace() {
        deviceLocationOff();
        ShadowLog.clear();
        startApp();
        launch(HomeActivity_.class);
        // The saved name is form-encoded in the query: "Myrtle Beach, SC" becomes
        // Myrtle+Beach%2C+SC.
        waitFor(() -> requested("/weather/api/weather?location=Myrtle+Beach%2C+SC"));
    }

    @Test
    public void weatherClientChoosesDeviceThenCustomCoordinatesThenName() {
        // The client singleton is driven directly, without any screen.
        WeatherClient client = WeatherClient_.getInstance_(RuntimeEnvironment.getApplication());
        prefs().customLocation().put("Florence, SC");
        prefs().useCustomLocation().put(true);
        ShadowLog.clear();

        client.getCurrentConditions();
        // The name is used while no custom coordinates are stored. The wait also needs customLon
        // to become non-zero, showing the client then saves coordinates for the custom place;
        // getWeather() below goes by those.
        waitFor(() -> requested("/weather/api/current?location=Florence%2C+SC") && prefs().customLon().get() != 0);
        assertEquals(34.2f, prefs().customLat().get(), 0.001f);

        client.getWeather();
        waitFor(() -> requested("/weather/api/weather?lat=34.2&lon=-79.76"));

        // With the custom place off and stored device coordinates present, those coordinates win.
        prefs().useCustomLocation().put(false);
        prefs().lastLat().put(40.75f);
        prefs().lastLon().put(-73.99f);
        client.getWeather();
        waitFor(() -> requested("/weather/api/weather?lat=40.75&lon=-73.99"));

        // A zero longitude counts as no device position, so the client falls back to the stored
        // custom coordinates even though useCustomLocation is false.
        prefs().lastLon().put(0f);
        ShadowLog.clear();
        client.getCurrentConditions();
        waitFor(() -> requested("/weather/api/current?lat=34.2&lon=-79.76"));
    }

    /**
     * Depth-first, pre-order: the root itself is returned if it matches, otherwise the first match
     * in child order. Returns null if none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The main looper is idled after the click so the dialog fragment is committed; otherwise
     * findFragmentByTag would find nothing and the cast would be on null.
     */
    private static AlertDialog openSearch(HomeActivity_ home) {
        home.findViewById(R.id.home_location_search_imageview).performClick();
        idleMain();
        LocationSearchDialogFragment search = (LocationSearchDialogFragment) home.getSupportFragmentManager().findFragmentByTag("location_search");
        return (AlertDialog) search.getDialog();
    }

    @Test
    public void searchSwitchesToTheChosenPlaceAndBackToTheDevice() throws Exception {
        deviceLocationOff();
        prefs().showTutorial().put(false);
        HomeActivity_ home = launch(HomeActivity_.class, startApp());
        // The pull-to-refresh layout shows whether a weather refresh has started and finished.
        PullToRefreshLayout ptr = (PullToRefreshLayout) home.findViewById(R.id.home_pulltorefresh);

        AlertDialog dialog = openSearch(home);
        find(dialog.getWindow().getDecorView(), EditText.class).setText("flor");
        ListView suggestions = find(dialog.getWindow().getDecorView(), ListView.class);
        // Typing "flor" must narrow the suggestions to exactly one entry.
        waitFor(() -> suggestions.getCount() == 1);
        assertEquals("Florence, SC", suggestions.getItemAtPosition(0));
        // The item view comes from the adapter because the dialog's list rows need not be laid out
        // under Robolectric. Position and id are both 0.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);

        // Checked straight after the click without waiting: the preference, the label and the
        // start of the refresh happen synchronously.
        assertTrue(prefs().useCustomLocation().get());
        assertEquals("Florence, SC", prefs().customLocation().get());
        assertEquals("Florence, SC", text(home.getWindow().getDecorView(), R.id.home_location_textview));
        assertTrue(ptr.isRefreshing());
        // The expected temperature is read from the test server's own answer for the same place,
        // so the test does not depend on a fixed value.
        String temperature = serverGet("/weather/api/current?location=Florence,%20SC").getAsJsonObject().get("temperature").getAsString();
        waitFor(() -> !ptr.isRefreshing() && temperature.equals(text(home.getWindow().getDecorView(), R.id.home_weather_temp_textview)));
        // Choosing the place also stores its coordinates.
        assertEquals(34.2f, prefs().customLat().get(), 0.001f);

        dialog = openSearch(home);
        // The positive button leaves the custom place. With the providers off, the label goes back
        // to the saved place.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMain();
        assertFalse(prefs().useCustomLocation().get());
        assertEquals("Myrtle Beach, SC", text(home.getWindow().getDecorView(), R.id.home_location_textview));
    }
}
