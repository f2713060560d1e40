/*
 * Drives the app's launch path through helpers inherited from AppTestCase and checks what it
 * leaves behind: the preferences, stored ad config and drawer items after a first run, a kept
 * location on later runs, the two offline outcomes from the splash screen, and when Reveal is
 * started. Tests either mark initialization complete before launching, which selects the
 * later-start path, or leave it unset for the first-run path. Reveal's start count is always
 * compared with the value read at the start of the same test.
 */
package com.mivolia.sbg.morningnews;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;

import com.mivolia.sbg.morningnews.activity.HomeActivity_;
import com.mivolia.sbg.morningnews.activity.SplashActivity_;
import com.mivolia.sbg.morningnews.dao.AdConfigDao_;
import com.mivolia.sbg.morningnews.dao.NavigationDao_;
import com.mivolia.sbg.morningnews.fragment.InitializationErrorFragment;
import com.stepleaderdigital.reveal.Reveal;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1 start and first-run initialization, J23 the application.
 */
public class StartTest extends AppTestCase {

    @Test
    public void firstStartInitializesAndOpensHome() {
        startApp();

        // After a first run the last and the custom location hold the same initial value.
        assertTrue(prefs().initializationComplete().get());
        assertEquals("Myrtle Beach, SC", prefs().lastLocation().get());
        assertEquals("Myrtle Beach, SC", prefs().customLocation().get());
        // The home ad config id 1 must also exist as a stored row, so the preference points at a
        // real record.
        assertEquals(1, (int) prefs().homeAdConfigId().get());
        assertNotNull(AdConfigDao_.getInstance_(RuntimeEnvironment.getApplication()).getById(1));
        // Seven drawer items are expected on first and later starts alike.
        assertEquals(7, NavigationDao_.getInstance_(RuntimeEnvironment.getApplication()).getDrawerItems().size());
    }

    @Test
    public void laterStartKeepsTheLocationTheUserHas() {
        // The seeded location must survive the later-start path unchanged.
        prefs().initializationComplete().put(true);
        prefs().lastLocation().put("Florence, SC");

        startApp();

        assertEquals("Florence, SC", prefs().lastLocation().get());
        assertEquals(7, NavigationDao_.getInstance_(RuntimeEnvironment.getApplication()).getDrawerItems().size());
    }

    @Test
    public void firstStartWithoutServerShowsTheError() {
        // With no server and no completed initialization, the splash cannot initialize and shows
        // an error dialog tagged "error" instead.
        stopServer();
        SplashActivity_ splash = launch(SplashActivity_.class);

        // The dialog appears only after background work fails, so the test polls rather than
        // checking once.
        waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("error") != null);
        DialogFragment error = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("error");
        assertTrue(error instanceof InitializationErrorFragment);
        ((android.app.AlertDialog) error.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued by the click before finishing is checked.
        idleMain();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartWithoutServerGoesOfflineThenHome() {
        prefs().initializationComplete().put(true);
        // With initialization already done, losing the server only shows a notice and then
        // continues offline.
        stopServer();
        SplashActivity_ splash = launch(SplashActivity_.class);

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // No activity may start while the notice is up; Home starts only after it is dismissed.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();
        idleMain();
        nextStarted(HomeActivity_.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void applicationStartsRevealAndRecordsTheLaunch() {
        // Reveal is started by the application itself before any test code runs, so the count is
        // already above zero and the launch time was stored within the last minute.
        assertTrue(Reveal.getInstance().getStartCount() > 0);
        assertTrue(System.currentTimeMillis() - prefs().lastAppLaunchTime().get() < 60000);
    }

    @Test
    public void homeRestartsRevealOnlyAfterFifteenSecondsAway() {
        // A launch 5000 ms ago leaves the count unchanged and one 20000 ms ago adds exactly one,
        // so Home's restart threshold lies between the two.
        int starts = Reveal.getInstance().getStartCount();
        prefs().lastAppLaunchTime().put(System.currentTimeMillis() - 5000);
        launch(HomeActivity_.class);
        assertEquals(starts, Reveal.getInstance().getStartCount());

        prefs().lastAppLaunchTime().put(System.currentTimeMillis() - 20000);
        launch(HomeActivity_.class);
        assertEquals(starts + 1, Reveal.getInstance().getStartCount());
    }
}
