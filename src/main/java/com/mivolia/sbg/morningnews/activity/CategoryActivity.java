/*
 * Shows the category navigation entries as tabbed pages, one CategoryFragment per category, with
 * pull-to-refresh and a banner ad. Categories are read from NavigationDao in the background and
 * handed to onCategoriesLoaded on the UI thread. That method fills the pager, reveals the tab
 * strip and jumps to the category named by mNavigationId. A refresh, started by a pull or by the
 * menu item, asks NavigationClient for navigations. The spinner stops when a
 * NavigationUpdatedEvent arrives on the bus while the activity is resumed. Each page selection
 * sends an analytics event and may load a different ad.
 */
package com.mivolia.sbg.morningnews.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mivolia.sbg.morningnews.MorningNewsApplication;
import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.bean.BackgroundImageLoader;
import com.mivolia.sbg.morningnews.bean.MyBus;
import com.mivolia.sbg.morningnews.dao.NavigationDao;
import com.mivolia.sbg.morningnews.drawer.DrawerManager;
import com.mivolia.sbg.morningnews.fragment.CategoryFragment_;
import com.mivolia.sbg.morningnews.model.Navigation;
import com.mivolia.sbg.morningnews.producer.NavigationProducer;
import com.mivolia.sbg.morningnews.rest.NavigationClient;
import com.mivolia.sbg.morningnews.view.AdView;
import com.mivolia.sbg.morningnews.view.AdView_;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity(R.layout.activity_category)
@OptionsMenu(R.menu.menu_category)
public class CategoryActivity extends SherlockFragmentActivity implements ViewPager.OnPageChangeListener,
        OnRefreshListener {
    @ViewById (R.id.viewpager)
    ViewPager mViewPager;
    private CategoryPagerAdapter mPagerAdapter;
    /**
     * Null until onCategoriesLoaded runs; until then the adapter reports 0 pages and setPage
     * selects nothing.
     */
    private List<Navigation> mCategories;
    @ViewById (R.id.category_pulltorefreshlayout)
    PullToRefreshLayout mPtrLayout;
    @ViewById (R.id.ad_container)
    ViewGroup mAdContainer;
    private AdView mAdView;
    @ViewById (R.id.category_background)
    ImageView mBackgroundImage;
    @Bean
    BackgroundImageLoader mBackgroundImageLoader;
    @Bean
    MyBus mBus;
    @Bean
    DrawerManager mDrawerManager;
    @Bean
    NavigationDao mNavigationDao;
    @Bean
    NavigationClient mNavigationClient;
    /**
     * Boxed extra naming the category to show first; it is unboxed when passed to setPage.
     */
    @Extra
    Integer mNavigationId;

    @AfterViews
    void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mBackgroundImageLoader.load(mBackgroundImage, R.drawable.base_sunrise, true);
        mPagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);
        // The result arrives through a posted UI-thread call that runs after init returns, so
        // mAdView is already built when onPageSelected first uses it. No ad is loaded in init; the
        // first ad comes from the first page selection.
        loadCategoriesInBackground();
        mAdView = AdView_.build(CategoryActivity.this);
        mAdContainer.addView(mAdView);
        ActionBarPullToRefresh.from(this)
                .listener(this)
                .setup(mPtrLayout);
    }

    @Background
    @Override
    public void onRefreshStarted(View view) {
        // Runs off the UI thread. The spinner is stopped by onArticlesUpdated when the
        // NavigationUpdatedEvent arrives, not when this call returns.
        mNavigationClient.getNavigations();
    }

    @Background
    void loadCategoriesInBackground() {
        List<Navigation> categories = mNavigationDao.getCategories();
        onCategoriesLoaded(categories);
    }

    @UiThread
    void onCategoriesLoaded(List<Navigation> categories) {
        mCategories = categories;
        mPagerAdapter.notifyDataSetChanged();
        // The tab strip stays hidden until there are category titles to show.
        findViewById(R.id.tabstrip).setVisibility(View.VISIBLE);
        setPage(mNavigationId, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is replaced first, so mNavigationId reflects the new intent's extras before
        // setPage uses it.
        setIntent(intent);
        setPage(mNavigationId, true);
    }

    public void setPage(int categoryId, boolean smoothScroll) {
        // Before the categories load there is nothing to select; onCategoriesLoaded selects the page.
        for (int i = 0; mCategories != null && i < mCategories.size(); i++) {
            if (mCategories.get(i).navigation_id == categoryId) {
                mViewPager.setCurrentItem(i, smoothScroll);
                // When the match is page 0 and that page is already current, the pager fires no
                // selection callback. onPageSelected is therefore called directly, so analytics
                // are sent and the ad is loaded.
                if(i == 0)
                    onPageSelected(0);
                break;
            }
        }
    }

    @OptionsItem (R.id.action_refresh)
    void onRefresh() {
        // The menu path shows the spinner itself, then takes the same refresh path as a pull, with
        // no view.
        mPtrLayout.setRefreshing(true);
        onRefreshStarted(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBus.register(this);
        mBackgroundImageLoader.resume();
        if (mAdView != null)
            mAdView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBus.unregister(this);
        mBackgroundImageLoader.pause();
        if (mAdView != null)
            mAdView.pause();
    }

    @Subscribe
    public void onArticlesUpdated(NavigationProducer.NavigationUpdatedEvent event) {
        // Ends the pull-to-refresh animation that was started by a pull or by onRefresh.
        mPtrLayout.setRefreshComplete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null)
            mAdView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerManager.getDrawerToggle().onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * A category whose ad configuration is missing maps to 0, and in that case the current ad is
     * kept; when no banner is showing yet, the home-screen ad is loaded.
     */
    @Override
    public void onPageSelected(int position) {
        // Pages exist only for loaded categories, so mCategories holds this position. For example,
        // a category with ad_config_id 12 reloads the banner with 12 each time its page is
        // selected.
        int adConfigId = mCategories.get(position).app_ad_configuration == null ? 0 :
                mCategories.get(position).app_ad_configuration.ad_config_id;
        EasyTracker.getInstance(MorningNewsApplication.getContext())
                .send(MapBuilder.createEvent("Category", "View", mCategories.get(position).title, null)
                        .build()
                );
        MyLog.d("analytics", "Category View " + mCategories.get(position).title);
        if (adConfigId != 0 || mAdView.getChildCount() == 0) {
            mAdView.loadAd(adConfigId);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.set("&cd", "Category");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    private class CategoryPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fragments are cached by position. The first getItem call for a position builds one from
         * that position's navigation id, and later calls return the same instance.
         */
        private HashMap<Integer, Fragment> mFragments = new HashMap<Integer, Fragment>();

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each page title is the title of the category at that position.
            return mCategories.get(position).title;
        }

        @Override
        public Fragment getItem(int position) {
            if (mFragments.get(position) == null) {
                Fragment fragment = CategoryFragment_.builder()
                        .mNavigationId(mCategories.get(position).navigation_id)
                        .build();
                mFragments.put(position, fragment);
            }
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mCategories == null ? 0 : mCategories.size();
        }
    }
}
