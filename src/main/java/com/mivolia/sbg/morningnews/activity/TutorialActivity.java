/*
 * Walks the user through three layout pages in a ViewPager, with a circle page indicator and a
 * background image. Each page is a fragment built from one layout id in mPages. Next advances one
 * page, and on the last page it behaves like Skip: both clear the showTutorial preference and
 * finish the activity.
 */
package com.mivolia.sbg.morningnews.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.bean.BackgroundImageLoader;
import com.mivolia.sbg.morningnews.fragment.TutorialFragment_;
import com.mivolia.sbg.morningnews.preferences.Prefs_;
import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_tutorial)
public class TutorialActivity extends FragmentActivity {

    @Bean
    BackgroundImageLoader mBackgroundImageLoader;
    @Pref
    Prefs_ mPrefs;

    @ViewById(R.id.tutorial_background)
    ImageView mBackgroundImage;
    @ViewById(R.id.tutorial_pager_indicator)
    CirclePageIndicator mPageIndicator;
    @ViewById(R.id.tutorial_viewpager)
    ViewPager mViewPager;

    private TutorialPagerAdapter mPagerAdapter;
    /**
     * Page order and page count both come from this array, because getCount returns its length, so
     * adding a layout id adds a page.
     */
    int[] mPages = new int[] { R.layout.tutorial_one, R.layout.tutorial_two, R.layout.tutorial_three};

    @AfterViews
    void initViews() {
        mBackgroundImageLoader.load(mBackgroundImage, R.drawable.tutorial_phone, false);
        mPagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mPageIndicator.setViewPager(mViewPager);
    }

    @Click(R.id.tutorial_skip)
    void onSkipClicked() {
        // Clearing the flag records that the tutorial has been dismissed before the activity
        // closes.
        mPrefs.showTutorial().put(false);
        finish();
    }

    @Click(R.id.tutorial_next)
    void onNextClicked() {
        // With three pages, from item 1 the test is 2 < 3, so the pager animates to item 2; from
        // item 2 it is 3 < 3, false, so the tutorial is marked done and the activity finishes.
        if (mViewPager.getCurrentItem()+1 < mPagerAdapter.getCount())
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        else {
            mPrefs.showTutorial().put(false);
            finish();
        }
    }

    /**
     * This is a non-static inner class so getItem and getCount can read the activity's mPages
     * array.
     */
    class TutorialPagerAdapter extends FragmentPagerAdapter {

        public TutorialPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets a fresh TutorialFragment carrying that page's layout id;
            // FragmentPagerAdapter calls this only when it holds no fragment for the position.
            return TutorialFragment_.builder().mLayoutResId(mPages[position]).build();
        }

        @Override
        public int getCount() {
            return mPages.length;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker t = EasyTracker.getInstance(this);
        // Records an app view under the screen name "Tutorial" each time the activity starts.
        t.set("&cd", "Tutorial");
        t.send(MapBuilder.createAppView().build());
    }
}
