package com.mivolia.sbg.morningnews.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * The pre/post-roll player: a video view that the ad SDK plays ads in, and the container it draws
 * its ad UI into. The playback position is kept across pause and resume.
 */
public class SinclairAdPlayer extends FrameLayout implements VideoAdPlayer {

    private final VideoView mVideoView;
    private int mSavedPosition;

    public SinclairAdPlayer(Context context) {
        this(context, null);
    }

    public SinclairAdPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void loadAd(String url) {
        mSavedPosition = 0;
        mVideoView.setVideoURI(Uri.parse(url));
    }

    @Override
    public void playAd() {
        mVideoView.start();
    }

    @Override
    public void pauseAd() {
        mVideoView.pause();
    }

    @Override
    public void resumeAd() {
        mVideoView.start();
    }

    @Override
    public void stopAd() {
        mVideoView.stopPlayback();
    }

    public void savePosition() {
        mSavedPosition = mVideoView.getCurrentPosition();
        mVideoView.pause();
    }

    public void restorePosition() {
        mVideoView.seekTo(mSavedPosition);
    }
}
