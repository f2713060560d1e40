/*
 * Loads the web page of one navigation record, chosen by the id in the intent, into a WebView with
 * a banner ad. The same record supplies the ad config for the banner. Back first steps through the
 * WebView's history and leaves the activity only when there is no page to go back to.
 */
package com.mivolia.sbg.morningnews.activity;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.dao.NavigationDao;
import com.mivolia.sbg.morningnews.drawer.DrawerManager;
import com.mivolia.sbg.morningnews.model.Navigation;
import com.mivolia.sbg.morningnews.view.AdView;
import com.mivolia.sbg.morningnews.view.AdView_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_webview)
public class WebViewActivity extends SherlockActivity {

    @Bean DrawerManager mDrawerManager;
    @Bean NavigationDao mNavigationDao;

    @ViewById(R.id.ad_container)
    ViewGroup mAdContainer;
    @ViewById(R.id.webview)
    WebView mWebView;

    @Extra
    int mNavigationId;

    private AdView mAdView;

    private Navigation mNavigation;

    @AfterViews
    void initViews() {
        // The navigation id from the extra selects the record that supplies both the ad config and
        // the URL loaded below.
        mNavigation = mNavigationDao.getById(mNavigationId);

        mAdView = AdView_.build(this);
        mAdContainer.addView(mAdView);
        // A record without an ad configuration loads the ad with id 0; otherwise it uses that
        // configuration's ad_config_id.
        mAdView.loadAd(mNavigation.app_ad_configuration == null ? 0 : mNavigation.app_ad_configuration.ad_config_id);

        // JavaScript is enabled before the URL is loaded so the first page runs with it.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(mNavigation.content);
    }

    @Override
    public void onBackPressed() {
        // Back moves through pages visited inside the WebView before it falls through to closing
        // the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home/up item first; other items go to the default
        // handling.
        if (mDrawerManager.getDrawerToggle().onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker t = EasyTracker.getInstance(this);
        // Records an app view under the screen name "Webview" on every start.
        t.set("&cd", "Webview");
        t.send(MapBuilder.createAppView().build());
    }
}
