/*
 * Shows a forecast and a WSI weather map as two action-bar tabs that share one content container,
 * with a background image and a banner ad. After recreation the fragments are found again by tag.
 * Otherwise each fragment is created and added with its tag the first time its tab is selected.
 * Unselecting a tab detaches its fragment and selecting it again reattaches the same instance. The
 * selected tab index is saved and restored the same way as in the traffic screen.
 */
package com.mivolia.sbg.morningnews.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.bean.BackgroundImageLoader;
import com.mivolia.sbg.morningnews.drawer.DrawerManager;
import com.mivolia.sbg.morningnews.fragment.ForecastFragment;
import com.mivolia.sbg.morningnews.fragment.ForecastFragment_;
import com.mivolia.sbg.morningnews.fragment.WSIWeatherFragment;
import com.mivolia.sbg.morningnews.fragment.WSIWeatherFragment_;
import com.mivolia.sbg.morningnews.view.AdView;
import com.mivolia.sbg.morningnews.view.AdView_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentByTag;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

/**
 * An activity to display the forecast and the weather map.
 *
 */
@EActivity(R.layout.activity_weather)
public class WeatherActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

    /**
     * These tags are used both for the by-tag lookup and when adding the fragments, so they must
     * stay identical.
     */
    private static final String TAG_FORECAST_FRAGMENT = "forecast";
    private static final String TAG_WEATHER_MAP_FRAGMENT = "weather";

    @Bean
    DrawerManager mDrawerManager;
    @Bean
    BackgroundImageLoader mBackgroundImageLoader;

    @ViewById(R.id.weather_background_image)
    ImageView mBackgroundImage;
    @ViewById(R.id.ad_container)
    ViewGroup mAdContainer;
    /**
     * Set from the fragment manager at injection time, so after recreation onTabSelected
     * reattaches the existing fragment instead of adding a duplicate.
     */
    @FragmentByTag(TAG_FORECAST_FRAGMENT)
    ForecastFragment mForecastFragment;
    @FragmentByTag(TAG_WEATHER_MAP_FRAGMENT)
    WSIWeatherFragment mWeatherMapFragment;

    private ActionBar.Tab mForecastTab;
    private ActionBar.Tab mWeatherMapTab;

    @InstanceState
    int mSelectedTabIndex;

    private AdView mAdView;

    @AfterViews
    void initViews() {
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Weather");

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        mForecastTab = actionBar.newTab().setText("Forecast").setTabListener(this);
        actionBar.addTab(mForecastTab);
        mWeatherMapTab = actionBar.newTab().setText("Weather Map").setTabListener(this);
        actionBar.addTab(mWeatherMapTab);

        mAdView = AdView_.build(this);
        mAdContainer.addView(mAdView);

        // The background image is loaded once here, and the loader is then paused and resumed with
        // the activity.
        mBackgroundImageLoader.load(mBackgroundImage, R.drawable.base_sunrise, true);

        mAdView.loadAd(0);

        // The tab is restored only after both tabs exist; on a fresh start the index is 0, which
        // selects Forecast.
        getSupportActionBar().setSelectedNavigationItem(mSelectedTabIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBackgroundImageLoader.resume();
        mAdView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBackgroundImageLoader.pause();
        mAdView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdView.destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker t = EasyTracker.getInstance(this);
        t.set("&cd", "Weather");
        t.send(MapBuilder.createAppView().build());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The index is read at save time so the annotated field carries it into the recreated
        // activity.
        mSelectedTabIndex = getSupportActionBar().getSelectedNavigationIndex();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerManager.getDrawerToggle().onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (tab == mForecastTab) {

            // On the first selection no fragment exists, so it is built and added under its tag;
            // after that the detached instance is reattached and keeps its state.
            if (mForecastFragment == null) {
                mForecastFragment = ForecastFragment_.builder().build();
                ft.add(R.id.weather_content_container, mForecastFragment, TAG_FORECAST_FRAGMENT);
            } else {
                ft.attach(mForecastFragment);
            }

        }
        // Only one branch can match because the two tab fields are distinct objects.
        if (tab == mWeatherMapTab) {
            if (mWeatherMapFragment == null) {
                mWeatherMapFragment = WSIWeatherFragment_.builder().build();
                ft.add(R.id.weather_content_container, mWeatherMapFragment, TAG_WEATHER_MAP_FRAGMENT);
            } else {
                ft.attach(mWeatherMapFragment);
            }

        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The null checks guard against a fragment that was never created for that tab.
        if (tab == mForecastTab && mForecastFragment != null)
            ft.detach(mForecastFragment);
        if (tab == mWeatherMapTab && mWeatherMapFragment != null)
            ft.detach(mWeatherMapFragment);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

}
