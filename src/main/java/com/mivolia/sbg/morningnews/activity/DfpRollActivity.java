/*
 * Plays one video ad full screen, then returns to the caller. onCreate URL-encodes the ad unit
 * from the intent and builds an ad tag URL from DFP_VIDEO_TEMPLATE. It hands that URL to an IMA
 * ads loader whose display container is the layout's ad player view. When the loader delivers an
 * ads manager, onAdsManagerLoaded initialises it and onAdEvent starts it on LOADED. The activity
 * finishes once the SDK asks for content to resume, or on any ad error, with RESULT_OK unless the
 * user backs out.
 */
package com.mivolia.sbg.morningnews.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.view.SinclairAdPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.joda.time.DateTime;

public class DfpRollActivity extends Activity
        implements AdErrorEvent.AdErrorListener, AdsLoader.AdsLoadedListener, AdEvent.AdEventListener {

    /**
     * Intent extra key holding the ad unit path; without it the activity finishes at once.
     */
    public static final String EXTRA_AD_UNIT = "ad_unit";
    private SinclairAdPlayer mVideoPlayer;
    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    /**
     * Set true on STARTED and cleared on COMPLETED and ALL_ADS_COMPLETED; mIsAdPlaying also
     * toggles with PAUSED and RESUMED.
     */
    protected boolean mIsAdStarted;
    protected boolean mIsAdPlaying;
    /**
     * The first %s takes the encoded ad unit and the second takes the correlator.
     */
    public static final String DFP_VIDEO_TEMPLATE =
            "http://pubads.g.doubleclick.net/gampad/ads?sz=320x240&iu=%s&ciu_szs&impl=s&gdfp_req=1&env=vp&output=xml_vast2&unviewed_position_start=1&url=[referrer_url]&correlator=%s";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else so every path ending in finish() reports success: a missing ad
        // unit, an ad error or a finished ad. Only onBackPressed replaces it with RESULT_CANCELED.
        setResult(RESULT_OK);

        String adUnit = getIntent().getStringExtra(EXTRA_AD_UNIT);

        if (adUnit != null) {
            try {
                // If encoding fails, the exception is logged and the raw ad unit is used
                // unchanged.
                adUnit = URLEncoder.encode(adUnit, "utf-8");
            } catch (UnsupportedEncodingException e) {
                MyLog.e(e);
            }

            setContentView(R.layout.activity_preroll);

            ImaSdkFactory sdkFactory = ImaSdkFactory.getInstance();

            mAdsLoader = sdkFactory.createAdsLoader(this);
            mAdsLoader.addAdErrorListener(this);
            mAdsLoader.addAdsLoadedListener(this);

            AdDisplayContainer container = sdkFactory.createAdDisplayContainer();

            mVideoPlayer = (SinclairAdPlayer) findViewById(R.id.ad_player);

            container.setPlayer(mVideoPlayer);
            // The same view serves both as the player and as the container the SDK draws into.
            container.setAdContainer(mVideoPlayer);

            AdsRequest request = sdkFactory.createAdsRequest();
            request.setAdDisplayContainer(container);

            // The correlator is the current time in seconds
            String adCall = String.format(DFP_VIDEO_TEMPLATE, adUnit, DateTime.now().getMillis() / 1000L);

            MyLog.d("Requesting video ad: " + adCall);

            // With a clock reading of 5,432,109 ms the correlator is 5432, so requests made within
            // the same second share one value.
            request.setAdTagUrl(adCall);

            // Results arrive asynchronously through onAdsManagerLoaded or onAdError, both
            // registered on the loader above.
            mAdsLoader.requestAds(request);
        } else {
            finish();
        }
    }

    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        // Registered on both the loader and the ads manager, so a failure while requesting or
        // while playing ends the activity, keeping the RESULT_OK set in onCreate.
        MyLog.e(adErrorEvent.getError().fillInStackTrace());

        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        MyLog.d(adsManagerLoadedEvent.toString());

        mAdsManager = adsManagerLoadedEvent.getAdsManager();
        // Listeners are attached before init() so the LOADED event that follows reaches onAdEvent,
        // which calls start().
        mAdsManager.addAdErrorListener(this);
        mAdsManager.addAdEventListener(this);
        mAdsManager.init();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // mVideoPlayer stays null when no ad unit was supplied, because the layout is only
        // inflated in that branch; onResume checks for the same reason.
        if (mVideoPlayer != null) {
            mVideoPlayer.savePosition();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mVideoPlayer != null) {
            mVideoPlayer.restorePosition();
        }
    }

    @Override
    public void onAdEvent(AdEvent adEvent) {
        MyLog.d("Event:" + adEvent.getType());

        switch (adEvent.getType()) {
            case LOADED:
                // AdEventType.LOADED will be fired when ads are loaded. Call
                // AdsManager.start() to begin showing the ads.
                MyLog.d("Received AdEvent: " + "LOADED" + ", calling start");
                mAdsManager.start();
                break;
            case CONTENT_PAUSE_REQUESTED:
                // AdEventType.CONTENT_PAUSE_REQUESTED will be fired when the SDK wants your video
                // to pause for ad playback.
                MyLog.d("Received AdEvent: " + "CONTENT_PAUSE_REQUESTED");
                break;
            case CONTENT_RESUME_REQUESTED:
                // AdEventType.CONTENT_RESUME_REQUESTED is fired when ad playback is complete, and
                // your video content should resume.
                MyLog.d("Received AdEvent: " + "CONTENT_RESUME_REQUESTED");
                // No content video follows the ad here, so a resume request means the ad break is
                // over and the activity closes.
                finish();
                break;
            case STARTED:
                MyLog.d("Received AdEvent: " + "STARTED");
                // Hides the loading indicator once the ad reports that it has started.
                findViewById(R.id.video_progress).setVisibility(View.GONE);

                mIsAdStarted = true;
                mIsAdPlaying = true;
                break;
            case COMPLETED:
                MyLog.d("Received AdEvent: " + "COMPLETED");
                mIsAdStarted = false;
                mIsAdPlaying = false;
                break;
            case ALL_ADS_COMPLETED:
                MyLog.d("Received AdEvent: " + "ALL_ADS_COMPLETED");
                mIsAdStarted = false;
                mIsAdPlaying = false;

                // Releases the manager after the last ad; the activity itself closes on
                // CONTENT_RESUME_REQUESTED.
                mAdsManager.destroy();
                break;
            case PAUSED:
                MyLog.d("Received AdEvent: " + "PAUSED");
                mIsAdPlaying = false;
                break;
            case RESUMED:
                MyLog.d("Received AdEvent: " + "RESUMED");
                mIsAdPlaying = true;
                break;
            default:
                MyLog.d("Received unspecified AdEvent");
        }
    }
}
