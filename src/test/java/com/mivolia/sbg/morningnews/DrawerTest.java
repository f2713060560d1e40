/*
 * Checks the navigation drawer: its rows on Home and on other screens, what each kind of row
 * starts, and that the action bar home button opens and closes it. Rows are read by building each
 * adapter view. Taps go through performItemClick with a freshly built view, so the adapter decides
 * what is shown and clicked.
 */
package com.mivolia.sbg.morningnews;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivolia.sbg.morningnews.activity.CategoryActivity_;
import com.mivolia.sbg.morningnews.activity.FeedbackActivity_;
import com.mivolia.sbg.morningnews.activity.HomeActivity_;
import com.mivolia.sbg.morningnews.activity.VideoActivity_;
import com.mivolia.sbg.morningnews.activity.WebViewActivity_;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5 the navigation drawer.
 */
public class DrawerTest extends AppTestCase {

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each drawer row view is a TextView holding the item's title.
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void homeDrawerListsItemsByPositionAndOpensEachKind() {
        // startApp lets the splash load the navigation first; Home is then launched with the
        // intent the splash sent.
        HomeActivity_ home = launch(HomeActivity_.class, startApp());
        ListView drawer = (ListView) home.findViewById(R.id.drawer_list);
        waitFor(() -> drawer.getCount() == 7);
        assertEquals(Arrays.asList("TOP STORIES", "LOCAL NEWS", "NEWS TEAM", "LIVE STREAM", "SCHOOL CLOSINGS",
                "STATION WEBSITE", "CONTESTS"), rows(drawer));
        // Clears anything started so far, such as the tutorial, so nextStarted sees only what the
        // taps start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        tap(drawer, 1);
        // Position 1, LOCAL NEWS, opens a category screen for navigation 12.
        assertEquals(12, nextStarted(CategoryActivity_.class).getIntExtra("mNavigationId", 0));
        tap(drawer, 3);
        assertEquals("http://127.0.0.1:8089/video/live.mp4", nextStarted(VideoActivity_.class).getStringExtra("mVideoUri"));
        tap(drawer, 4);
        assertEquals(15, nextStarted(WebViewActivity_.class).getIntExtra("mNavigationId", 0));
        tap(drawer, 5);
        // STATION WEBSITE leaves the app with an ACTION_VIEW intent for its page instead of
        // opening an app screen.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1:8089/pages/station.html", link.getDataString());
        tap(drawer, 6);
        assertEquals(17, nextStarted(WebViewActivity_.class).getIntExtra("mNavigationId", 0));
    }

    @Test
    public void otherScreensStartWithAHomeRow() {
        startApp();
        FeedbackActivity_ feedback = launch(FeedbackActivity_.class);
        ListView drawer = (ListView) feedback.findViewById(R.id.drawer_list);
        // Outside Home the list has an eighth row, HOME, at the top, which shifts every item down
        // one position, so position 1 is TOP STORIES, navigation 11.
        waitFor(() -> drawer.getCount() == 8);
        assertEquals("HOME", rows(drawer).get(0));
        assertEquals("TOP STORIES", rows(drawer).get(1));

        tap(drawer, 0);
        nextStarted(HomeActivity_.class);
        tap(drawer, 1);
        assertEquals(11, nextStarted(CategoryActivity_.class).getIntExtra("mNavigationId", 0));
    }

    @Test
    public void homeButtonTogglesTheDrawer() {
        HomeActivity_ home = launch(HomeActivity_.class);
        DrawerLayout layout = (DrawerLayout) home.findViewById(R.id.drawer_layout);

        // The drawer slides while the screen is drawn.
        Canvas screen = new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888));
        shadowOf(home).clickMenuItem(android.R.id.home);
        // Each poll draws the whole window into the layout-sized bitmap, so the slide advances
        // with the looper clock before the drawer state is read.
        waitFor(() -> {
            home.getWindow().getDecorView().draw(screen);
            return layout.isDrawerOpen(GravityCompat.START);
        });
        shadowOf(home).clickMenuItem(android.R.id.home);
        waitFor(() -> {
            home.getWindow().getDecorView().draw(screen);
            // isDrawerVisible stays true while the drawer slides shut, so this waits until it is
            // fully closed.
            return !layout.isDrawerVisible(GravityCompat.START);
        });
    }
}
