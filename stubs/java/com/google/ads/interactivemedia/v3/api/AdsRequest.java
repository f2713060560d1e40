/*
 * Stand-in for the IMA SDK (an ad service, not served here): plain; a request is answered with
 * no ad. Only the members the app calls.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
    private AdDisplayContainer mAdDisplayContainer;
    private String mAdTagUrl;

    public void setAdDisplayContainer(AdDisplayContainer container) {
        mAdDisplayContainer = container;
    }

    public AdDisplayContainer getAdDisplayContainer() {
        return mAdDisplayContainer;
    }

    public void setAdTagUrl(String adTagUrl) {
        mAdTagUrl = adTagUrl;
    }

    public String getAdTagUrl() {
        return mAdTagUrl;
    }
}
