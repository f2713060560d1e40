/*
 * Main screen showing location, weather and news shortcuts, kept fresh. After views are bound it
 * fills the location label from preferences, loads the background and ad, and wires
 * pull-to-refresh and a repeating refresh timer. It also hides shortcuts that have no matching
 * navigation item. Every refresh, whether pulled, picked from the menu or fired by the timer, goes
 * through onRefresh, which shows the spinner and fetches navigation and weather in the background.
 * Results come back as event bus messages, handled only between onResume and onPause, which update
 * the label and clear the spinner. An alarm id passed as an extra opens the wake-up dialog once.
 */
package com.mivolia.sbg.morningnews.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.bean.BackgroundImageLoader;
import com.mivolia.sbg.morningnews.bean.MyBus;
import com.mivolia.sbg.morningnews.dao.NavigationDao;
import com.mivolia.sbg.morningnews.drawer.DrawerManager;
import com.mivolia.sbg.morningnews.font.FontHelper;
import com.mivolia.sbg.morningnews.fragment.LocationSearchDialogFragment;
import com.mivolia.sbg.morningnews.fragment.LocationSearchDialogFragment_;
import com.mivolia.sbg.morningnews.fragment.OfflineModeDialogFragment_;
import com.mivolia.sbg.morningnews.fragment.WakeUpDialogFragment;
import com.mivolia.sbg.morningnews.fragment.WakeUpDialogFragment_;
import com.mivolia.sbg.morningnews.location.GeocodeEvent;
import com.mivolia.sbg.morningnews.location.LocationEvent;
import com.mivolia.sbg.morningnews.location.WeatherLocationClient;
import com.mivolia.sbg.morningnews.model.Navigation;
import com.mivolia.sbg.morningnews.preferences.Prefs_;
import com.mivolia.sbg.morningnews.producer.NavigationProducer;
import com.mivolia.sbg.morningnews.rest.NavigationClient;
import com.mivolia.sbg.morningnews.rest.WeatherClient;
import com.mivolia.sbg.morningnews.view.AdView;
import com.mivolia.sbg.morningnews.view.AdView_;
import com.mivolia.sbg.morningnews.weather.CurrentConditionsEvent;
import com.mivolia.sbg.morningnews.weather.WeatherLocationEvent;
import com.squareup.otto.Subscribe;
import com.stepleaderdigital.reveal.Reveal;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@EActivity(R.layout.activity_home)
@OptionsMenu(R.menu.menu_home)
public class HomeActivity extends SherlockFragmentActivity implements OnRefreshListener {

    @Bean
    BackgroundImageLoader mBackgroundImageLoader;
    @Bean
    WeatherClient mWeatherClient;
    @Bean
    WeatherLocationClient mLocationClient;
    @Bean
    NavigationClient mNavigationClient;
    @Bean
    NavigationDao mNavigationDao;
    @SystemService
    ConnectivityManager mConnectivityManager;
    @Bean
    DrawerManager mDrawerManager;
    @Bean
    MyBus mBus;
    /**
     * Id of an alarm whose wake-up dialog should open; cleared once the dialog is shown.
     */
    @Extra
    Integer mShowAlarmWithId;
    @StringRes(R.string.title_date_format)
    String mTitleDateFormat;
    @ViewById(R.id.home_background_image)
    ImageView mBackgroundImage;
    @ViewById(R.id.home_closings_container)
    ViewGroup mClosingsContainer;
    @ViewById(R.id.home_livestream_container)
    ViewGroup mLivestreamContainer;
    @ViewById(R.id.home_pulltorefresh)
    PullToRefreshLayout mPtr;
    @ViewById(R.id.home_location_search_imageview)
    ImageView mLocationSearch;
    @ViewById(R.id.home_location_textview)
    TextView mLocationTextView;
    @ViewById(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @ViewById(R.id.ad_container)
    ViewGroup mAdContainer;
    @Pref
    Prefs_ mPrefs;
    /**
     * Created along with the activity on the main thread, so the refresh runnable posted to it
     * runs there.
     */
    private Handler mHandler = new Handler();
    private Runnable mRefreshRunnable;
    /**
     * Refresh period in milliseconds: 300000 ms is five minutes.
     */
    private int mRefreshInterval = 300000;
    private AdView mAdView;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // The new intent is stored first because the alarm check below reads mShowAlarmWithId, an
        // @Extra taken from the activity's intent.
        setIntent(intent);

        didShowAlarmDialog();
    }

    boolean didShowAlarmDialog() {
        boolean didShowDialog = false;
        
        // Only a pending id opens the dialog; nulling it afterwards keeps initViews and
        // onNewIntent from showing the same alarm twice.
        if (mShowAlarmWithId != null) {
            WakeUpDialogFragment dialog = WakeUpDialogFragment_.builder().mAlarmId(mShowAlarmWithId).build();
            dialog.show(getSupportFragmentManager(), "alarm");

            mShowAlarmWithId = null;

            didShowDialog = true;
        }
        
        return didShowDialog;
    }

    @AfterViews
    void initViews() {
        String appViewName = "Version:";

        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            appViewName += pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appViewName += "Unknown";
        }

        // The tutorial is skipped when an alarm dialog just opened, so a wake-up launch goes
        // straight to the alarm; otherwise it appears while the preference stays true.
        if (!didShowAlarmDialog() && mPrefs.showTutorial().get()) {
            TutorialActivity_.intent(this).start();
        }

        // The custom location wins when enabled; otherwise the last known location name shows
        // until a geocode event replaces it.
        mLocationTextView.setText(
                mPrefs.useCustomLocation().get()
                        ? mPrefs.customLocation().get()
                        : mPrefs.lastLocation().get()
        );

        FontHelper.setCustomFont(findViewById(android.R.id.content), getAssets());

        mBackgroundImageLoader.load(mBackgroundImage, R.drawable.base_sunrise, true);
        // mAdView is created here, during view binding, so it exists before onResume, onPause and
        // onDestroy call into it.
        mAdView = AdView_.build(this);
        mAdContainer.addView(mAdView);
        mAdView.loadAd(mPrefs.homeAdConfigId().get());
        ActionBarPullToRefresh.from(this).listener(this).setup(mPtr);

        // The runnable refreshes and then reposts itself, giving one refresh per mRefreshInterval
        // until onPause removes it.
        mRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                onRefresh();

                mHandler.postDelayed(this, mRefreshInterval);
            }
        };

        initTopLinks();
    }

    @Background
    void initTopLinks() {
        // This runs off the UI thread because it queries the DAO. A null result hides the matching
        // shortcut, on the UI thread, instead of leaving a dead tap target.
        final Navigation liveStream = mNavigationDao.getFirstNavigationForType(Navigation.NavigationItemType.video_stream);

        if (liveStream != null) {
            mLivestreamContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(liveStream.getIntent(HomeActivity.this));
                }
            });
        } else {
            // Each shortcut is decided on its own, so one can be hidden while the other stays.
            hideTopLink(mLivestreamContainer);
        }

        final Navigation schoolClosings = mNavigationDao.getFirstNavigationForType(Navigation.NavigationItemType.school_closings);

        if (schoolClosings != null) {
            mClosingsContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(schoolClosings.getIntent(HomeActivity.this));
                }
            });
        } else {
            hideTopLink(mClosingsContainer);
        }
    }

    /**
     * Runs on the UI thread because initTopLinks calls it from a background thread.
     */
    @UiThread
    void hideTopLink(View container) {
        container.setVisibility(View.GONE);
    }

    @Click(R.id.home_location_search_imageview)
    void onLocationClicked() {
        LocationSearchDialogFragment locationSearchDialogFragment = new LocationSearchDialogFragment_();
        locationSearchDialogFragment.show(getSupportFragmentManager(), "location_search");
    }

    @Click(R.id.home_traffic_container)
    void onTrafficClicked() {
        startActivity(TrafficActivity_.intent(this).get());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows today's date in the title_date_format pattern; it is rebuilt on every resume so
        // the date stays current.
        getSupportActionBar().setTitle(DateTimeFormat.forPattern(mTitleDateFormat).print(new DateTime()));

        // Registration comes before the location request so the events it leads to can reach the
        // @Subscribe handlers.
        mBus.register(this);
        // The first timed refresh comes one interval after resuming, not immediately.
        mHandler.postDelayed(mRefreshRunnable, mRefreshInterval);
        mBackgroundImageLoader.resume();
        mAdView.resume();

        mLocationClient.getLocation();

        //Restart Reveal if we've been away for more than 15 seconds since the last launch
        long lastAppLaunchTime = mPrefs.lastAppLaunchTime().getOr(0l);
        long currentTime = System.currentTimeMillis();
        boolean didRestart = false;

        // A stored time of 0 means none was recorded, so there is no restart. With 20000 ms away
        // the 15000 ms limit is passed and Reveal restarts; exactly 15000 ms does not.
        if (lastAppLaunchTime != 0l) {
            long timeAway = currentTime - lastAppLaunchTime;

            if (timeAway > 15000L) {
                didRestart = true;
            }
        }

        if (didRestart) {
            Reveal.getInstance().restart(getApplicationContext());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Undoes onResume: ad and image loading pause, the repeating refresh is removed so it
        // stops reposting itself, and bus events stop arriving while the screen is in the
        // background.
        mAdView.pause();
        mBackgroundImageLoader.pause();
        mHandler.removeCallbacks(mRefreshRunnable);
        mBus.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the ad view created in initViews.
        mAdView.destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        EasyTracker tracker = EasyTracker.getInstance(this);

        tracker.set(
                "&cd",
                "Home");

        tracker.send(MapBuilder.createAppView().build());
    }

    @Subscribe
    public void onLocationUpdated(LocationEvent locationEvent) {
        // Current conditions are fetched when the device location is in use or when the event
        // carries a location. With a custom location and a null location, the event is ignored.
        if (!mPrefs.useCustomLocation().get() || locationEvent.location != null) {
            mWeatherClient.getCurrentConditions();
        }
    }

    @Subscribe
    public void onGeocodeCompleted(GeocodeEvent geocodeEvent) {
        // The label follows geocoded names only when no custom location is set, so a chosen
        // location is not overwritten.
        if (mLocationTextView != null
                && geocodeEvent.location != null
                && !mPrefs.useCustomLocation().get()) {
            mLocationTextView.setText(geocodeEvent.location);
        }
    }

    @Subscribe
    public void onWeatherLocationChanged(WeatherLocationEvent weatherLocationEvent) {
        mLocationTextView.setText(
                mPrefs.useCustomLocation().get()
                        ? mPrefs.customLocation().get()
                        : mPrefs.lastLocation().get()
        );

        // The spinner stays until a conditions or navigation update calls setRefreshComplete.
        mPtr.setRefreshing(true);
    }

    @Subscribe
    public void onCurrentConditionsUpdated(CurrentConditionsEvent currentConditionsEvent) {
        mPtr.setRefreshComplete();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerManager.getDrawerToggle().onOptionsItemSelected(item)) {
            // A tap handled by the drawer toggle clears the newToDrawer flag.
            mPrefs.newToDrawer().put(false);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @OptionsItem(R.id.menu_refresh)
    void onRefreshClicked() {
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();

        // A null active network means no connection, so the offline dialog appears instead of a
        // refresh.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            onRefresh();
        } else {
            OfflineModeDialogFragment_.builder().build().show(getSupportFragmentManager(), "offline");
        }
    }

    @OptionsItem(R.id.menu_help)
    void onTutorialClicked() {
        TutorialActivity_.intent(this).start();
    }

    /**
     * Shared by the menu item, the pull gesture and the timer; it runs on the UI thread and moves
     * the network work off it.
     */
    void onRefresh() {
        mPtr.setRefreshing(true);

        performRefreshInBackground();
    }

    @Override
    public void onRefreshStarted(View view) {
        onRefresh();
    }

    @OptionsItem(R.id.menu_textsize)
    void onTextSizeMenuItem() {
        new AlertDialog.Builder(this)
                .setMessage("You will be redirected to your device's display settings menu where you can adjust the font size for your device.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_DISPLAY_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @OptionsItem(R.id.menu_feedback)
    void onFeedbackMenuItem() {
        FeedbackActivity_.intent(this).start();
    }

    @Background
    void performRefreshInBackground() {
        // Both requests run one after the other on the same background thread. Their results are
        // not read here; the bus handlers clear the spinner.
        mNavigationClient.getNavigations();
        mWeatherClient.getWeather();
    }

    @Subscribe
    public void onNavigationUpdated(NavigationProducer.NavigationUpdatedEvent event) {
        mPtr.setRefreshComplete();

        // Refreshes the drawer list with the new navigation items.
        mDrawerManager.notifyDataSetChanged();
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }
}
