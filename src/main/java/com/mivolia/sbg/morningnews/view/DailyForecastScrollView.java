/*
 * Extends HorizontalScrollView so that code outside can follow its scrolling: each scroll change
 * goes to the one listener, if set, after the base class has handled it.
 */
package com.mivolia.sbg.morningnews.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that reports its scroll position to a listener.
 */
public class DailyForecastScrollView extends HorizontalScrollView {

    public interface OnScrollListener {
        /**
         * l and t are the new horizontal and vertical scroll offsets, and oldl and oldt the
         * previous ones, as in View.onScrollChanged.
         */
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Holds one listener at a time: setting another replaces it, and null stops the callbacks.
     */
    private OnScrollListener mOnScrollListener;

    public DailyForecastScrollView(Context context) {
        super(context);
    }

    public DailyForecastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DailyForecastScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
