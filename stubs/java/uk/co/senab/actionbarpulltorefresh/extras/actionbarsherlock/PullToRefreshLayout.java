/*
 * Small working replacement for the ActionBar-PullToRefresh 0.9 API (only 0.5, with another API,
 * is served): only the members the app calls.
 */
package uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * A layout whose content, pulled down from its top by more than a quarter of the layout's height,
 * starts a refresh: the progress bar shows and the listener is called.
 */
public class PullToRefreshLayout extends FrameLayout {
    private final ProgressBar mProgressBar;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private float mDownY = -1;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This stub shows refresh progress as an indeterminate horizontal bar added inside this
        // layout, while ActionBar-PullToRefresh shows its refresh header over the action bar.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        mProgressBar.setVisibility(refreshing ? VISIBLE : GONE);
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View content = getChildAt(0);
            mDownY = content != null && content.canScrollVertically(-1) ? -1 : event.getY();
        }
        return mDownY >= 0 && event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getY() > mDownY;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mDownY >= 0) {
            boolean pulled = event.getY() - mDownY > getHeight() / 4f;
            mDownY = -1;
            if (pulled && !mRefreshing) {
                setRefreshing(true);
                if (mListener != null) {
                    mListener.onRefreshStarted(this);
                }
            }
        }
        return true;
    }
}
