/*
 * A VideoView that reports pauses and resumes to optional listeners and takes its size only from
 * setDimensions. pause tells its listener before pausing. start tells the resume listener only
 * when playback is already past the first five seconds, then starts.
 */
package com.mivolia.sbg.morningnews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class HelloWorldVideoView extends VideoView {

    private OnPauseListener mPauseListener;
    private OnResumeListener mResumeListener;
    /**
     * Both sizes stay 0 until setDimensions is called, so until then the view measures as 0 by 0.
     */
    private int mForceHeight = 0;
    private int mForceWidth = 0;

    public HelloWorldVideoView(Context context) {
        super(context);
    }

    public HelloWorldVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HelloWorldVideoView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    public void setDimensions(int w, int h) {
        mForceHeight = h;
        mForceWidth = w;
    }

    @Override
    public void pause() {
        if (mPauseListener != null) {
            mPauseListener.onPause();
        }
        super.pause();
    }

    @Override
    public void start() {
        // getCurrentPosition is in milliseconds. A start at 3000 ms is treated as a fresh start
        // and notifies nothing, while one at 8000 ms reports a resume.
        if (getCurrentPosition() > 5000) {
            if (mResumeListener != null) {
                mResumeListener.onResume();
            }
        }
        super.start();
    }

    @Override
    public void suspend() {
        super.suspend();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs entirely and uses the forced width and height.
        setMeasuredDimension(mForceWidth, mForceHeight);
    }

    public void setOnPauseListener(OnPauseListener pauseListener) {
        mPauseListener = pauseListener;
    }

    public void setOnResumeListener(OnResumeListener resumeListener) {
        mResumeListener = resumeListener;
    }

    public interface OnPauseListener {
        void onPause();
    }

    public interface OnResumeListener {
        void onResume();
    }
}
