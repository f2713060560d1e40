package com.mivolia.sbg.morningnews;

import com.mivolia.sbg.morningnews.activity.HomeActivity_;
import com.mivolia.sbg.morningnews.activity.SplashActivity_;
import com.mivolia.sbg.morningnews.dao.NavigationDao_;
import com.mivolia.sbg.morningnews.dao.AdConfigDao_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

    @Test
    public void firstStartInitializesAndOpensHome() {
        launch(SplashActivity_.class);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        nextStarted(HomeActivity_.class);

        assertTrue(prefs().initializationComplete().get());
        assertEquals("Myrtle Beach, SC", prefs().lastLocation().get());
        assertEquals(1, (int) prefs().homeAdConfigId().get());
        assertNotNull(AdConfigDao_.getInstance_(RuntimeEnvironment.getApplication()).getById(1));
        assertEquals(7, NavigationDao_.getInstance_(RuntimeEnvironment.getApplication()).getDrawerItems().size());
    }
}
