/*
 * Shows a WSI map fragment with three action-bar tabs and a banner ad below it. Each tab picks a
 * named raster layer on the same fragment. initViews builds the tabs once the views are injected,
 * then selects the saved tab index, and selecting a tab runs onTabSelected, which switches the
 * layer. The ad view created there is then driven by the resume, pause and destroy callbacks. The
 * selected index is copied into an instance-state field in onSaveInstanceState, so a recreated
 * activity reopens on the same tab.
 */
package com.mivolia.sbg.morningnews.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.drawer.DrawerManager;
import com.mivolia.sbg.morningnews.fragment.WSIMapFragment;
import com.mivolia.sbg.morningnews.view.AdView;
import com.mivolia.sbg.morningnews.view.AdView_;
import com.wsi.android.framework.map.WSIMapRasterLayer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

/**
 * Displays WSI Traffic maps.
 * 
 */
@EActivity(R.layout.activity_traffic)
public class TrafficActivity extends SherlockFragmentActivity implements ActionBar.TabListener {

	@Bean
	DrawerManager mDrawerManager;

	@FragmentById(R.id.traffic_fragment)
	WSIMapFragment mTrafficFragment;
	@ViewById(R.id.traffic_ad_container)
	ViewGroup mAdContainer;

	// Tabs for navigating between WSIMapRasterLayer objects
	private ActionBar.Tab mTrafficTab;
	private ActionBar.Tab mRadarTab;
	private ActionBar.Tab mRoadWeatherTab;

	private AdView mAdView;

	@InstanceState
	int mSelectedTabIndex;

	@AfterViews
	void initViews() {
		final ActionBar aB = getSupportActionBar();
		aB.setDisplayHomeAsUpEnabled(true);
		aB.setTitle("Traffic Maps");
		aB.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mTrafficTab = aB.newTab().setText("Traffic").setTabListener(this);
		aB.addTab(mTrafficTab);
		mRadarTab = aB.newTab().setText("+ Radar").setTabListener(this);
		aB.addTab(mRadarTab);
		mRoadWeatherTab = aB.newTab().setText("+ Weather").setTabListener(this);
		aB.addTab(mRoadWeatherTab);

        // mSelectedTabIndex is 0 on a fresh start, so Traffic stays selected; after recreation it
        // holds the index stored in onSaveInstanceState, so a value of 2 reopens the "+ Weather"
        // tab and its layer.
        getSupportActionBar().setSelectedNavigationItem(mSelectedTabIndex);

		// The ad view is built and assigned here, during view injection, so onResume, onPause and
		// onDestroy below always find mAdView set.
		mAdView = AdView_.build(this);
		mAdContainer.addView(mAdView);
		mAdView.loadAd(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The ad view is paused, resumed and destroyed in step with the activity's own lifecycle.
		mAdView.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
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
		// Sets the analytics screen name so the app-view hit sent next is recorded under
		// "Traffic".
		t.set("&cd", "Traffic");
		t.send(MapBuilder.createAppView().build());
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current tab is read at save time so the annotated field carries it into the restored
        // instance.
        mSelectedTabIndex = getSupportActionBar().getSelectedNavigationIndex();
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the first chance at the home/up item; other items fall through to
		// the default handling.
		if (mDrawerManager.getDrawerToggle().onOptionsItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		WSIMapRasterLayer layer;

		// Tabs are compared by identity with the fields set in initViews; any tab that is neither
		// Traffic nor Radar is treated as the road-weather tab.
		if (tab == mTrafficTab)
			layer = mTrafficFragment.getRasterLayerByName("Traffic");
		else if (tab == mRadarTab)
			layer = mTrafficFragment.getRasterLayerByName("Traffic and Radar");
		else
			// tab == mRoadWeatherTab
			layer = mTrafficFragment.getRasterLayerByName("Traffic and Road Weather");

		// The layer lookup is by display name and can return null; in that case a toast is shown
		// and the previously active layer stays on the map.
		if (layer == null)
			Toast.makeText(this, "There was a problem displaying the specified layer.", Toast.LENGTH_LONG).show();
		else
			mTrafficFragment.setActiveRasterLayer(layer);
	}

	/**
	 * Nothing to undo here because each selection replaces the active layer outright.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

}
