package com.mivolia.sbg.morningnews.launch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.activity.SplashActivity_;
import com.mivolia.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would here: the replacement server (unless -Dserver=false), then the
 * application and its launcher activity in Robolectric, the host. It lets the main looper and the
 * background work run, starts each activity the app asks for, and once the app has settled prints
 * the visible texts of every screen it opened, and of a dialog that is showing. The device it runs
 * on has a location fix.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        StubServer server = null;
        if (!"false".equals(System.getProperty("server"))) {
            server = new StubServer(new File("stubs/data"), StubServer.PORT);
            server.start();
        }
        // The device has a location fix, as a phone would.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(33.69);
        fix.setLongitude(-78.89);
        fix.setTime(System.currentTimeMillis());
        ShadowLocationManager device = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        device.simulateLocation(fix);

        List<Activity> screens = new ArrayList<Activity>();
        screens.add(Robolectric.buildActivity(SplashActivity_.class).setup().get());
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        while (System.currentTimeMillis() - quietSince < 3000 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screens.add(Robolectric.buildActivity(screen, next).setup().get());
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
        for (Activity screen : screens) {
            System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed)" : ""));
            if (!screen.isFinishing()) {
                printTexts(screen.getWindow().getDecorView(), false);
                View drawer = screen.findViewById(R.id.drawer_list);
                if (drawer != null) {
                    System.out.println("   (drawer, closed:)");
                    printTexts(drawer, true);
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView(), false);
        }
        if (server != null) {
            server.stop();
        }
    }

    private static void printTexts(View view, boolean hidden) {
        if (!hidden && !view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), hidden);
            }
        }
    }
}
