/*
 * Pages through the articles of one navigation entry, one ArticleFragment per article, under a
 * banner ad for that entry's ad configuration. init loads the Navigation named by the
 * mNavigationId extra. Each ArticlesUpdatedEvent received while the activity is resumed copies and
 * sorts those articles in the background, picks the start page and passes them to
 * notifyOnUiThread, which refreshes the pager. Each page selection sends an analytics event with
 * the article title. The current page is saved to instance state in onPause, so a rebuilt activity
 * reopens on it.
 */
package com.mivolia.sbg.morningnews.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mivolia.sbg.morningnews.MorningNewsApplication;
import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.bean.MyBus;
import com.mivolia.sbg.morningnews.dao.NavigationDao;
import com.mivolia.sbg.morningnews.drawer.DrawerManager;
import com.mivolia.sbg.morningnews.fragment.ArticleFragment_;
import com.mivolia.sbg.morningnews.model.Article;
import com.mivolia.sbg.morningnews.model.Navigation;
import com.mivolia.sbg.morningnews.producer.ArticleEventProducer;
import com.mivolia.sbg.morningnews.view.AdView;
import com.mivolia.sbg.morningnews.view.AdView_;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.Collections;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_article)
public class ArticleActivity extends SherlockFragmentActivity implements ViewPager.OnPageChangeListener {
    /**
     * Sorted copy of the navigation's articles. It is null until the first event, and until then
     * the pager has no pages.
     */
    private ArrayList<Article> mArticles;
    private Navigation mNavigation;
    @Extra
    int mNavigationId;
    @Bean
    NavigationDao mNavigationDao;
    @ViewById(R.id.article_pager)
    ViewPager mPager;
    @ViewById(R.id.article_page_indicator)
    UnderlinePageIndicator mPageIndicator;

    /**
     * This is for when returning this Activity because of a screen orientation
     * change (ie rotation).
     * If the activity is not new, this Number will contain the current
     * view pager item
     */
    @InstanceState
    Integer mCurrentPage;
    /**
     * Article to open first; it is consulted only when no saved page exists.
     */
    @Extra
    int mInitialArticleId;
    @Bean
    ArticleEventProducer mArticleEventProducer;
    @Bean
    MyBus mBus;
    @Bean
    DrawerManager mDrawerManager;
    @ViewById(R.id.ad_container)
    ViewGroup mAdContainer;

    private AdView mAdView;

    @AfterViews
    void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mPager.setAdapter(new ArticlePagerAdapter(getSupportFragmentManager()));
        // Loaded on the UI thread during init, which runs before onResume registers for events, so
        // onArticlesUpdated can rely on mNavigation being set.
        mNavigation = mNavigationDao.getById(mNavigationId);
        mPageIndicator.setViewPager(mPager);
        // A navigation without an ad configuration loads the ad with id 0.
        int adConfigId = mNavigation.app_ad_configuration == null ? 0 :
                mNavigation.app_ad_configuration.ad_config_id;
        mAdView = AdView_.build(ArticleActivity.this);
        mAdContainer.addView(mAdView);
        mAdView.loadAd(adConfigId);
        mPager.setOnPageChangeListener(this);
    }

    @OptionsItem(android.R.id.home)
    void onUpPressed() {
        CategoryActivity_.intent(this)
                .mNavigationId(mNavigationId)
                .start();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerManager.getDrawerToggle().onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turning the drawer indicator off makes the action-bar home button show as an up arrow on
        // this screen.
        mDrawerManager.getDrawerToggle().setDrawerIndicatorEnabled(false);
        mAdView.resume();
        mBus.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBus.unregister(this);
        mAdView.pause();
        // This field is instance state, so after a rotation onArticlesUpdated finds it set and
        // skips the search for mInitialArticleId.
        mCurrentPage = mPager.getCurrentItem();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdView.destroy();
    }

    @Subscribe
    @Background
    public void onArticlesUpdated(ArticleEventProducer.ArticlesUpdatedEvent event) {
        // Only the copy is sorted, in Article's natural order, so mNavigation.articles keeps its
        // own order.
        ArrayList<Article> articles = new ArrayList<Article>(mNavigation.articles);
        if (articles != null) {
            Collections.sort(articles);
            if(mCurrentPage == null) {
                // There is no break, so if several articles share mInitialArticleId the last one
                // wins. With no match, mCurrentPage stays null and the pager is not moved.
                for(int i = 0; i < articles.size(); i++) {
                    if(articles.get(i).article_id == mInitialArticleId) {
                        mCurrentPage = i;
                    }
                }
            }
            notifyOnUiThread(articles);
        }
    }

    @UiThread
    void notifyOnUiThread(ArrayList articles) {
        mArticles = articles;
        // The adapter is notified before setCurrentItem, because the pager clamps the index to its
        // count; otherwise a saved page past the old count could not be selected.
        mPager.getAdapter().notifyDataSetChanged();
        if(mCurrentPage != null) {
            mPager.setCurrentItem(mCurrentPage, false);
            // The pager reports no selection for page 0 when it is already current, so the
            // analytics event is sent by hand.
            if(mCurrentPage == 0) {
                onPageSelected(0);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The article title at the selected position becomes the event label; mArticles must
        // already hold that position.
        EasyTracker.getInstance(MorningNewsApplication.getContext()).send(MapBuilder
                .createEvent("Article", "View", mArticles.get(position).title, null)
                .build()
        );
        MyLog.d("analytics", "Article View " + mArticles.get(position).title);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.set("&cd", "Article");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    class ArticlePagerAdapter extends FragmentStatePagerAdapter {

        public ArticlePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter can drop off-screen fragments and ask for them again; each
            // fragment is rebuilt from the article id at its position.
            return ArticleFragment_.builder()
                    .mArticleId(mArticles.get(position).article_id)
                    .build();
        }

        @Override
        public int getCount() {
            return mArticles == null ? 0 : mArticles.size();
        }
    }
}
