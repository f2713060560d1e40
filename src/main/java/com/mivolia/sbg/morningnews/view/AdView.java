/*
 * A frame layout that builds a PublisherAdView banner from a stored ad configuration and adds it
 * as a child. loadAd looks up the configuration by id, falling back to the home-screen
 * configuration from preferences. It then adds Reveal personas, when configured, and the last
 * saved location to the request, and starts loading. pause, resume and destroy pass the host's
 * lifecycle on to the banner and do nothing before loadAd has created it.
 */
package com.mivolia.sbg.morningnews.view;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.dao.AdConfigDao;
import com.mivolia.sbg.morningnews.model.AdConfig;
import com.mivolia.sbg.morningnews.preferences.Prefs_;
import com.stepleaderdigital.reveal.Reveal;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang3.StringUtils;

/**
 * A widget to fetch and display an ad.
 */
@EView
public class AdView extends FrameLayout {

    @Bean
    AdConfigDao mAdConfigDao;

    @Pref
    Prefs_ mPrefs;

    /**
     * Null until loadAd runs, which is why the lifecycle methods check it.
     */
    private PublisherAdView mAdView;
    private Context mContext;

    public AdView(Context context) {
        super(context);
        mContext = context;
    }

    public void loadAd(final int adConfigId) {

        // Every call creates a new banner. When a configuration is found, that banner is added as
        // another child.
        mAdView = new PublisherAdView(getContext());

        AdConfig adConfig = mAdConfigDao.getById(adConfigId);

        //If the specified ad does not load, try the home screen ad
        if (adConfig == null) {
            // The fallback id comes from preferences. If that configuration is missing too, no
            // banner is added and nothing loads.
            adConfig = mAdConfigDao.getById(mPrefs.homeAdConfigId().get());
        }

        if (adConfig != null) {

            // Uses the standard banner size, with the ad unit taken from the configuration.
            mAdView.setAdSizes(AdSize.BANNER);
            mAdView.setAdUnitId(adConfig.banner_ad_unit);

            MyLog.d("Loading ad slot: " + adConfig.banner_ad_unit);

            String revealApiKey = mContext.getString(R.string.reveal_api_key);
            PublisherAdRequest.Builder adRequest = new PublisherAdRequest.Builder();
            //For integration with Reveal SDK to display personalized ads
            if (revealApiKey != null && revealApiKey.length() > 0) {
                List<String> personas = Reveal.getInstance().getPersonas();
                Bundle extras = new Bundle();
                extras.putString("reveal", StringUtils.join(personas, ","));
                adRequest.addNetworkExtras(new AdMobExtras(extras));
            }

            //This can help with finding ads nearby
            Location loc = new Location("");
            // The last saved coordinates default to 0 when none were stored, giving 0,0. Accuracy
            // is fixed at 100 metres.
            loc.setLatitude(mPrefs.lastLat().getOr(0f));
            loc.setLongitude(mPrefs.lastLon().getOr(0f));
            loc.setAccuracy(100f);
            adRequest.setLocation(loc);

            // The banner is attached as a child before the request starts.
            addView(mAdView);
            mAdView.loadAd(adRequest.build());
        }
    }

    public void pause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void resume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    public void destroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
    }
}
