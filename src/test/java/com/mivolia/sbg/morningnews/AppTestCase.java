/*
 * Serves as the base class for the app's Robolectric tests. Before each test it ensures a local
 * StubServer is running. It launches activities through controllers it keeps, and offers helpers
 * to read from that server, set the device location, step the main looper and poll a condition.
 * After each test it destroys the activities it launched and runs leftover main-thread work. It
 * then closes and clears the ORMLite database helper, and nulls the generated singletons' static
 * instances and the application's helper field, so the next test builds them anew. The helpers
 * that check started activities consume the queue Robolectric keeps, so they must be called in the
 * order the app starts activities.
 */
package com.mivolia.sbg.morningnews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.mivolia.sbg.morningnews.activity.HomeActivity_;
import com.mivolia.sbg.morningnews.activity.SplashActivity_;
import com.mivolia.sbg.morningnews.preferences.Prefs_;
import com.mivolia.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement server of stubs/, which starts once per
 * test run. Activities a test starts are destroyed after it, and the app's process-wide state
 * (database helper, bus singletons) is dropped, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Null while a test has the server down; the next test starts it again.
     */
    protected static StubServer server;

    /**
     * Holds every controller created by launch, in launch order; endProcess and controllerOf read
     * this list.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<ActivityController<?>>();

    @Before
    public void startServer() throws Exception {
        // The server is static, so it is created once and kept across tests unless stopServer
        // cleared it.
        if (server == null) {
            server = new StubServer(new File("stubs/data"), StubServer.PORT);
            server.start();
        }
    }

    protected static void stopServer() {
        server.stop();
        // Nulled so that the next test's startServer starts a fresh server.
        server = null;
    }

    /**
     * Starts the app from its launcher activity and waits for it to open Home; returns Home's
     * intent.
     */
    protected Intent startApp() {
        launch(SplashActivity_.class);
        // peekNextStartedActivity leaves the intent queued, so nextStarted can then take it and
        // check it is Home; the test fails if the splash started something else first.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted(HomeActivity_.class);
    }

    protected Prefs_ prefs() {
        return new Prefs_(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts an activity as Android would for the intent and brings it to the resumed state.
     */
    protected <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        mControllers.add(controller);
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> activityClass) {
        // Uses an explicit intent naming the activity's own class.
        return launch(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    protected <T extends Activity> ActivityController<T> controllerOf(T activity) {
        for (ActivityController<?> controller : mControllers) {
            // Matches by identity, so only an activity returned by launch during this test is
            // found.
            if (controller.get() == activity) {
                @SuppressWarnings("unchecked")
                ActivityController<T> found = (ActivityController<T>) controller;
                return found;
            }
        }
        throw new IllegalArgumentException("not launched here");
    }

    /**
     * The next activity the app started, which must be of the given class.
     */
    protected Intent nextStarted(Class<?> activityClass) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A missing intent or one for another class fails the test, with the received intent in
        // the message; on success the intent has been removed from the queue.
        if (intent == null || !activityClass.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + activityClass.getSimpleName() + " to be started, got " + intent);
        }
        return intent;
    }

    /**
     * Gives the device a location fix, with its location providers on.
     */
    protected static void giveDeviceLocation(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        ShadowLocationManager device = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        // Both providers are enabled, so whichever one the app asks for is on.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        device.simulateLocation(fix);
    }

    /**
     * A call to the replacement server, as JSON.
     */
    protected static JsonElement serverGet(String path) throws IOException {
        // Reads from the server's fixed port on loopback and closes the stream once parsing ends;
        // the server must be running.
        try (InputStream in = new URL("http://127.0.0.1:" + StubServer.PORT + path).openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    protected static void idleMain() {
        // Runs only tasks already due; unlike waitFor, it does not move the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper and the app's background work run until the condition holds.
     */
    protected static void waitFor(Callable<Boolean> condition) {
        // The deadline is fifteen seconds of wall time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // Each pass moves the looper clock 20 ms so delayed posts run, then checks the
                // condition, then sleeps 20 ms of real time so background threads can progress.
                // The condition is checked once more after the deadline has passed, before the
                // test fails.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions from the condition or the sleep become assertion errors; the
            // AssertionError from fail is an Error, not an Exception, so it passes through
            // unwrapped.
            throw new AssertionError(e);
        }
    }

    @After
    public void endProcess() throws Exception {
        // DeviceGeocoder's answers are static and would otherwise carry into the next test.
        DeviceGeocoder.ADDRESSES.clear();
        DeviceGeocoder.answer = null;
        for (ActivityController<?> controller : mControllers) {
            // Skips activities the test already destroyed.
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        // Lets work posted during the destroys run before the database helper is closed.
        shadowOf(Looper.getMainLooper()).idle();
        OrmLiteSqliteOpenHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(),
                com.mivolia.sbg.morningnews.database.DatabaseHelper.class);
        // Closing and clearing the helper makes the next getHelper open a new database helper.
        helper.close();
        OpenHelperManager.setHelper(null);
        String[] singletons = {
                "com.mivolia.sbg.morningnews.bean.MyBus_",
                "com.mivolia.sbg.morningnews.producer.WeatherProducer_",
                "com.mivolia.sbg.morningnews.producer.NavigationProducer_",
                "com.mivolia.sbg.morningnews.producer.ArticleEventProducer_",
                "com.mivolia.sbg.morningnews.producer.AlarmEventProducer_",
                "com.mivolia.sbg.morningnews.location.LocationProducer_"};
        // Each listed class keeps its instance in a static instance_ field; nulling it makes the
        // next getInstance_ build a new one. A renamed class or field makes Class.forName or
        // getDeclaredField throw here.
        for (String name : singletons) {
            Field instance = Class.forName(name).getDeclaredField("instance_");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The application also holds a database helper in a static field, so that field is cleared
        // too.
        Field databaseHelper = MorningNewsApplication.class.getDeclaredField("mDatabaseHelper");
        databaseHelper.setAccessible(true);
        databaseHelper.set(null, null);
    }
}
