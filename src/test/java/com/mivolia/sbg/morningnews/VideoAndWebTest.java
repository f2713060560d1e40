/*
 * Exercises the video screen's ad sequence, the roll activity, the web view screen and banner ads.
 * VideoActivity starts DfpRollActivity for a result with a pre-roll unit, plays the stream once
 * that result comes back, starts a post-roll roll when playback completes, and finishes after the
 * post-roll result. Ad units come from the ad config id in the intent, and an unknown id gets the
 * same units as the home config. Banners are found by walking the ad container's views, and their
 * pause, resume and destroy follow the hosting activity.
 */
package com.mivolia.sbg.morningnews;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.mivolia.sbg.morningnews.activity.DfpRollActivity;
import com.mivolia.sbg.morningnews.activity.HomeActivity_;
import com.mivolia.sbg.morningnews.activity.VideoActivity_;
import com.mivolia.sbg.morningnews.activity.WebViewActivity_;
import com.mivolia.sbg.morningnews.view.AdView;
import com.mivolia.sbg.morningnews.view.AdView_;
import com.mivolia.sbg.morningnews.view.HelloWorldVideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9 video, J10 pre/post-roll, J11 web view, J12 banner ads.
 */
public class VideoAndWebTest extends AppTestCase {

    /**
     * Fixed stream on the local server's port 8089; id 1 is the config startApp leaves as the home
     * config.
     */
    private static Intent video(int adConfigId) {
        return VideoActivity_.intent(RuntimeEnvironment.getApplication())
                .mVideoUri("http://127.0.0.1:8089/video/live.mp4").mAdConfigId(adConfigId).get();
    }

    @Test
    public void videoPlaysBetweenPreRollAndPostRoll() {
        startApp();
        VideoActivity_ activity = launch(VideoActivity_.class, video(1));
        ShadowActivity shadow = shadowOf(activity);

        // The pre-roll is the first activity started for a result, before any playback.
        ShadowActivity.IntentForResult preRoll = shadow.getNextStartedActivityForResult();
        assertEquals(DfpRollActivity.class.getName(), preRoll.intent.getComponent().getClassName());
        assertEquals("/4624/wpde/preroll", preRoll.intent.getStringExtra(DfpRollActivity.EXTRA_AD_UNIT));
        // Only an OK result from the roll lets the video start.
        shadow.receiveResult(preRoll.intent, Activity.RESULT_OK, null);

        HelloWorldVideoView videoView = (HelloWorldVideoView) activity.findViewById(R.id.video_view);
        assertEquals("http://127.0.0.1:8089/video/live.mp4", shadowOf(videoView).getVideoURIString());
        // Even with unspecified specs (0, 0) the view keeps 16:9, e.g. height 180 gives width 320,
        // within 2 px for integer rounding.
        videoView.measure(0, 0);
        assertEquals(16 * videoView.getMeasuredHeight() / 9, videoView.getMeasuredWidth(), 2);

        // Calling the completion listener marks the end of playback, which must start the
        // post-roll.
        shadowOf(videoView).getOnCompletionListener().onCompletion(null);
        ShadowActivity.IntentForResult postRoll = shadow.getNextStartedActivityForResult();
        assertEquals("/4624/wpde/postroll", postRoll.intent.getStringExtra(DfpRollActivity.EXTRA_AD_UNIT));
        // The screen stays open until the post-roll result arrives.
        assertFalse(activity.isFinishing());
        shadow.receiveResult(postRoll.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoWithUnknownAdConfigUsesTheHomePreRoll() {
        startApp();
        // Id 99 has no config, yet the pre-roll unit matches that of id 1.
        VideoActivity_ activity = launch(VideoActivity_.class, video(99));
        assertEquals("/4624/wpde/preroll", shadowOf(activity).getNextStartedActivityForResult()
                .intent.getStringExtra(DfpRollActivity.EXTRA_AD_UNIT));
    }

    @Test
    public void videoOfflineShowsNoticeThenCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network the screen shows an "offline" dialog, starts no roll, and closes
        // when the dialog is dismissed.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        VideoActivity_ activity = launch(VideoActivity_.class, video(1));

        DialogFragment offline = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("offline");
        assertNotNull(offline);
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        offline.getDialog().dismiss();
        idleMain();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rollRequestsTheAdTagAndFinishesOkWithoutAnAd() {
        // Clearing the log ensures only this launch's request line is found.
        ShadowLog.clear();
        // Seconds, taken before launch, give the lower bound for the correlator.
        long before = System.currentTimeMillis() / 1000L;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DfpRollActivity.class)
                .putExtra(DfpRollActivity.EXTRA_AD_UNIT, "/4624/wpde/preroll");
        // No ad is returned, so the roll finishes at once with RESULT_OK and the caller's video
        // can still play.
        DfpRollActivity roll = launch(DfpRollActivity.class, intent);

        assertTrue(roll.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(roll).getResultCode());
        String request = null;
        // If several request lines were logged, the last one is kept.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MorningNews")) {
            if (item.msg.startsWith("Requesting video ad: ")) {
                request = item.msg;
            }
        }
        // The ad unit is URL-encoded in the iu parameter, each slash as %2F.
        assertTrue(request, request.contains("&iu=%2F4624%2Fwpde%2Fpreroll&"));
        // The value is read from just past "correlator=" (11 characters) to the end of the line,
        // so it must be the last parameter; it is epoch seconds between the two bounds.
        long correlator = Long.parseLong(request.substring(request.indexOf("correlator=") + 11));
        assertTrue(correlator >= before && correlator <= System.currentTimeMillis() / 1000L);

        // Back replaces the OK result with RESULT_CANCELED.
        roll.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(roll).getResultCode());
    }

    @Test
    public void rollWithoutAdUnitFinishesAtOnce() {
        // With no ad unit extra nothing is requested, and the roll still returns OK.
        DfpRollActivity roll = launch(DfpRollActivity.class);
        assertTrue(roll.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(roll).getResultCode());
    }

    /**
     * Relies on the banner being the last child of the first child of the ad container; a change
     * in that order breaks it.
     */
    private static PublisherAdView banner(Activity activity) {
        ViewGroup adView = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.ad_container)).getChildAt(0);
        return (PublisherAdView) adView.getChildAt(adView.getChildCount() - 1);
    }

    @Test
    public void webViewLoadsTheItemWalksBackAndShowsItsAd() {
        startApp();
        // These coordinates are expected to reach the ad request's location.
        prefs().lastLat().put(33.69f);
        prefs().lastLon().put(-78.89f);
        // Navigation id 17 maps to the contests page and a contests ad unit in the server's data.
        Intent intent = WebViewActivity_.intent(RuntimeEnvironment.getApplication()).mNavigationId(17).get();
        WebViewActivity_ activity = launch(WebViewActivity_.class, intent);
        WebView webView = (WebView) activity.findViewById(R.id.webview);

        assertEquals("http://127.0.0.1:8089/pages/contests.html", shadowOf(webView).getLastLoadedUrl());
        // JavaScript must be on for the loaded page.
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        PublisherAdView banner = banner(activity);
        assertEquals("/4624/wpde/contests", banner.getAdUnitId());
        PublisherAdRequest request = banner.getLastRequest();
        assertEquals(33.69, request.getLocation().getLatitude(), 0.001);
        // The "reveal" network extra is present but empty here.
        assertEquals("", request.getNetworkExtras().getString("reveal"));

        // While the page can go back, Back calls goBack once and keeps the screen; when it cannot,
        // Back closes it.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bannerFallsBackToHomeThenNoneAndFollowsTheScreen() {
        startApp();
        // Navigation id 15 has no ad unit of its own, so the banner falls back to the home unit.
        Intent intent = WebViewActivity_.intent(RuntimeEnvironment.getApplication()).mNavigationId(15).get();
        WebViewActivity_ activity = launch(WebViewActivity_.class, intent);
        assertEquals("/4624/wpde/home", banner(activity).getAdUnitId());

        HomeActivity_ home = launch(HomeActivity_.class);
        PublisherAdView banner = banner(home);
        // Pausing and resuming the activity must reach the banner, and destroying the activity
        // must destroy it.
        controllerOf(home).pause();
        assertTrue(banner.isPaused());
        controllerOf(home).resume();
        assertFalse(banner.isPaused());
        controllerOf(home).pause().stop().destroy();
        assertTrue(banner.isDestroyed());

        // With the home id set to 42 and a requested id of 99, neither lookup finds a unit and the
        // AdView adds no child at all.
        prefs().homeAdConfigId().put(42);
        AdView none = AdView_.build(activity);
        none.loadAd(99);
        assertEquals(0, none.getChildCount());
    }
}
