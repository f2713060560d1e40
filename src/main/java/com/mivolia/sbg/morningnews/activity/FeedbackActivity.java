/*
 * Hosts a feedback form fragment, titled Send Feedback, inside a drawer-enabled frame with a fixed
 * list of categories. After views are bound it reuses a fragment already registered under
 * TAG_FEEDBACK, or builds a new one, and places it in the frame. onStart reports a Feedback screen
 * view to analytics.
 */
package com.mivolia.sbg.morningnews.activity;

import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mivolia.feedback.FeedbackFragment;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.drawer.DrawerManager;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentByTag;

@EActivity(R.layout.activity_frame)
public class FeedbackActivity extends SherlockFragmentActivity {

    public static final String TAG_FEEDBACK = "feedback";

    @Bean
    DrawerManager mDrawerManager;

    @FragmentByTag(TAG_FEEDBACK)
    Fragment mFeedbackFragment;

    @AfterInject
    void afterInject() {
        getSupportActionBar().setTitle("Send Feedback");
    }

    @AfterViews
    void afterViews() {
        // The tagged fragment is only missing on a fresh start; after recreation the existing one
        // is found and reused, so a second instance is not built.
        if (mFeedbackFragment == null) {
            // The first entry reads as a prompt rather than a real category.
            String[] categories = {
                    "Select a category...",
                    "News Content",
                    "Weather Content",
                    "Video Playback",
                    "Stability",
                    "Performance",
                    "Alarm Clock",
                    "Other"
            };

            mFeedbackFragment = new FeedbackFragment.Builder()
                    .setCategories(categories)
                    .create();
        }

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frame_content, mFeedbackFragment, TAG_FEEDBACK)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the drawer toggle consume the home button before normal menu handling.
        if (mDrawerManager.getDrawerToggle().onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        EasyTracker tracker = EasyTracker.getInstance(this);

        // &cd is the screen-name parameter; setting it on the tracker makes the app view hit sent
        // next count under Feedback.
        tracker.set(
                "&cd",
                "Feedback");

        tracker.send(MapBuilder.createAppView().build());
    }
}
