/*
 * Stand-in for the IMA SDK (an ad service, not served here): plain; a request is answered with
 * no ad. Only the members the app calls.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {
    private VideoAdPlayer mPlayer;
    private ViewGroup mAdContainer;

    public void setPlayer(VideoAdPlayer player) {
        mPlayer = player;
    }

    public VideoAdPlayer getPlayer() {
        return mPlayer;
    }

    public void setAdContainer(ViewGroup container) {
        mAdContainer = container;
    }

    public ViewGroup getAdContainer() {
        return mAdContainer;
    }
}
