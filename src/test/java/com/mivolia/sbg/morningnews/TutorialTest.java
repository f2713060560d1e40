/*
 * Checks the tutorial's two exits: Next pages through the three-page pager and closes on the last
 * page, Skip closes at once, and either exit turns off the showTutorial preference, which stays on
 * while pages remain.
 */
package com.mivolia.sbg.morningnews;

import android.support.v4.view.ViewPager;

import com.mivolia.sbg.morningnews.activity.TutorialActivity_;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J6 the tutorial.
 */
public class TutorialTest extends AppTestCase {

    @Test
    public void nextGoesThroughThreePagesThenCloses() {
        TutorialActivity_ tutorial = launch(TutorialActivity_.class);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_viewpager);
        assertEquals(3, pager.getAdapter().getCount());

        // Two clicks from page 0 land on index 2, the last of three, and the screen is still open.
        tutorial.findViewById(R.id.tutorial_next).performClick();
        tutorial.findViewById(R.id.tutorial_next).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertFalse(tutorial.isFinishing());
        assertTrue(prefs().showTutorial().get());

        // On the last page Next closes the screen instead of advancing.
        tutorial.findViewById(R.id.tutorial_next).performClick();
        assertTrue(tutorial.isFinishing());
        assertFalse(prefs().showTutorial().get());
    }

    @Test
    public void skipCloses() {
        TutorialActivity_ tutorial = launch(TutorialActivity_.class);
        // Skip works from the first page without paging.
        tutorial.findViewById(R.id.tutorial_skip).performClick();
        assertTrue(tutorial.isFinishing());
        assertFalse(prefs().showTutorial().get());
    }
}
