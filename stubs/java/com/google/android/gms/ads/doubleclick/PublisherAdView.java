/*
 * Stand-in for the ads of Google Play services (an ad service, not served here): plain, no ad is
 * served; only the members the app calls.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {
    private AdSize mAdSize;
    private String mAdUnitId;
    private PublisherAdRequest mRequest;
    private boolean mPaused;
    private boolean mDestroyed;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        mAdSize = adSizes[0];
    }

    /**
     * Measures as a banner: the size it was given, within what the parent allows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = Math.round(mAdSize.getWidth() * density);
        int height = Math.round(mAdSize.getHeight() * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    /**
     * The request is kept; no ad comes back.
     */
    public void loadAd(PublisherAdRequest request) {
        mRequest = request;
        Log.d("PublisherAdView", "ad requested for " + mAdUnitId + ", none served");
    }

    public PublisherAdRequest getLastRequest() {
        return mRequest;
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public void destroy() {
        mDestroyed = true;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }
}
