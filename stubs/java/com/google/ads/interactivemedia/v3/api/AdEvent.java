/*
 * Stand-in for the IMA SDK (an ad service, not served here): plain; a request is answered with
 * no ad. Only the members the app calls.
 */
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    enum AdEventType {
        LOADED,
        CONTENT_PAUSE_REQUESTED,
        CONTENT_RESUME_REQUESTED,
        STARTED,
        COMPLETED,
        ALL_ADS_COMPLETED,
        PAUSED,
        RESUMED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
