/*
 * Stand-in for the ads of Google Play services (an ad service, not served here): plain, no ad is
 * served; only the members the app calls.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int mWidth;
    private final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /** Width in dp. */
    public int getWidth() {
        return mWidth;
    }

    /** Height in dp. */
    public int getHeight() {
        return mHeight;
    }
}
