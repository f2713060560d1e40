/*
 * Stand-in for the IMA SDK (an ad service, not served here): plain; a request is answered with
 * no ad. Only the members the app calls.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {
    /**
     * No ad is played, so the player and the container are not used.
     */
    public void setPlayer(VideoAdPlayer player) {
    }

    public void setAdContainer(ViewGroup container) {
    }
}
