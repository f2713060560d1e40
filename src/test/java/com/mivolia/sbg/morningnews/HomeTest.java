/*
 * Checks the Home screen's date title, place, clock, weather, alarm state, ad and shortcut tiles,
 * and when the tutorial appears. It also checks pull-to-refresh, the five-minute timed refresh,
 * and the overflow menu's refresh, help, text size and feedback items. Tests that call startApp
 * get navigation data loaded by the splash first. Tests that launch Home directly begin with an
 * empty drawer and with the closings and live-stream tiles hidden.
 */
package com.mivolia.sbg.morningnews;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mivolia.sbg.morningnews.activity.AlarmManagementActivity_;
import com.mivolia.sbg.morningnews.activity.FeedbackActivity_;
import com.mivolia.sbg.morningnews.activity.HomeActivity_;
import com.mivolia.sbg.morningnews.activity.TrafficActivity_;
import com.mivolia.sbg.morningnews.activity.TutorialActivity_;
import com.mivolia.sbg.morningnews.activity.VideoActivity_;
import com.mivolia.sbg.morningnews.activity.WeatherActivity_;
import com.mivolia.sbg.morningnews.activity.WebViewActivity_;
import com.mivolia.sbg.morningnews.fragment.OfflineModeDialogFragment;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J2 Home screen, J3 refresh, J4 menu.
 */
public class HomeTest extends AppTestCase {

    private static String text(HomeActivity_ home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsDateLocationClockWeatherAlarmAndShortcuts() throws Exception {
        // The location is set before launch so Home resolves these coordinates into the place name
        // checked below.
        giveDeviceLocation(33.69, -78.89);
        HomeActivity_ home = launch(HomeActivity_.class, startApp());
        // On a first launch Home also starts the tutorial.
        nextStarted(TutorialActivity_.class);

        // The expected title is today's date formatted the same way here, so the check holds on
        // any day.
        assertEquals(DateTimeFormat.forPattern("EEEE, MMMM d").print(new DateTime()), home.getSupportActionBar().getTitle());
        assertEquals("Myrtle Beach, SC", text(home, R.id.home_location_textview));
        assertTrue(text(home, R.id.fragment_clock_textview).matches("\\d{1,2}:\\d{2}"));
        assertTrue(text(home, R.id.fragment_clock_meridian_textview).matches("AM|PM"));
        // The expected temperature is read from the server for the same coordinates rather than
        // written into the test.
        String temperature = serverGet("/weather/api/current?lat=33.69&lon=-78.89").getAsJsonObject().get("temperature").getAsString();
        waitFor(() -> temperature.equals(text(home, R.id.home_weather_temp_textview)));
        assertEquals("Sunny", text(home, R.id.home_weather_conditions_textview));
        // With no alarm stored, Home shows the not-set view.
        waitFor(() -> home.findViewById(R.id.home_alarm_not_set_view).getVisibility() == View.VISIBLE);
        // The ad view is the first child of the first child of the ad container.
        PublisherAdView ad = (PublisherAdView) ((android.view.ViewGroup) ((android.view.ViewGroup) home.findViewById(R.id.ad_container)).getChildAt(0)).getChildAt(0);
        assertEquals("/4624/wpde/home", ad.getAdUnitId());

        home.getSupportFragmentManager().findFragmentById(R.id.home_weather_fragment).getView().performClick();
        nextStarted(WeatherActivity_.class);
        home.getSupportFragmentManager().findFragmentById(R.id.home_alarm_fragment).getView().performClick();
        nextStarted(AlarmManagementActivity_.class);
        // The live-stream tile gets its click listener only after a delay, so the test waits for
        // it before clicking.
        waitFor(() -> home.findViewById(R.id.home_livestream_container).hasOnClickListeners());
        home.findViewById(R.id.home_livestream_container).performClick();
        nextStarted(VideoActivity_.class);
        home.findViewById(R.id.home_closings_container).performClick();
        nextStarted(WebViewActivity_.class);
        home.findViewById(R.id.home_traffic_container).performClick();
        nextStarted(TrafficActivity_.class);
    }

    @Test
    public void tutorialOnlyOnFirstLaunch() {
        prefs().showTutorial().put(false);
        launch(HomeActivity_.class);
        // With the tutorial turned off, nothing else is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void shortcutsHiddenWithoutSuchItems() {
        HomeActivity_ home = launch(HomeActivity_.class);
        waitFor(() -> home.findViewById(R.id.home_closings_container).getVisibility() == View.GONE
                && home.findViewById(R.id.home_livestream_container).getVisibility() == View.GONE);
        // The traffic tile stays visible even without navigation items.
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_traffic_container).getVisibility());
    }

    @Test
    public void pullRefreshesNavigationIntoTheDrawerAndTheWeather() {
        // A custom location lets the weather load without a device fix.
        prefs().useCustomLocation().put(true);
        prefs().customLocation().put("Florence, SC");
        HomeActivity_ home = launch(HomeActivity_.class);
        ListView drawer = (ListView) home.findViewById(R.id.drawer_list);
        PullToRefreshLayout ptr = (PullToRefreshLayout) home.findViewById(R.id.home_pulltorefresh);
        assertEquals(0, drawer.getCount());

        long now = SystemClock.uptimeMillis();
        // A 400-pixel downward drag from near the top, sent as down, move and up events, makes the
        // pull gesture.
        ptr.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 20, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 420, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, 420, 0));
        assertTrue(ptr.isRefreshing());

        // The refresh fills the drawer with seven items and shows the weather, and the indicator
        // then stops.
        waitFor(() -> !ptr.isRefreshing() && drawer.getCount() == 7
                && home.findViewById(R.id.home_weather_available).getVisibility() == View.VISIBLE);
    }

    @Test
    public void refreshRunsEveryFiveMinutes() {
        HomeActivity_ home = launch(HomeActivity_.class);
        ListView drawer = (ListView) home.findViewById(R.id.drawer_list);
        // Advancing the main looper's clock five minutes runs the timed refresh, which loads the
        // drawer without any touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        waitFor(() -> drawer.getCount() == 7);
    }

    @Test
    public void menuRefreshOfflineShowsOfflineNotice() {
        HomeActivity_ home = launch(HomeActivity_.class);
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        shadowOf(home).clickMenuItem(R.id.menu_refresh);
        idleMain();

        // Refreshing offline shows the dialog tagged offline and does not leave the refresh
        // indicator running.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("offline") instanceof OfflineModeDialogFragment);
        assertFalse(((PullToRefreshLayout) home.findViewById(R.id.home_pulltorefresh)).isRefreshing());
    }

    @Test
    public void menuOpensHelpTextSizeAndFeedback() {
        HomeActivity_ home = launch(HomeActivity_.class);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        shadowOf(home).clickMenuItem(R.id.menu_help);
        nextStarted(TutorialActivity_.class);

        shadowOf(home).clickMenuItem(R.id.menu_textsize);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the text size dialog sends the user to the system display settings; idling
        // lets that start happen before it is read.
        idleMain();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, settings.getAction());

        shadowOf(home).clickMenuItem(R.id.menu_feedback);
        nextStarted(FeedbackActivity_.class);
    }
}
