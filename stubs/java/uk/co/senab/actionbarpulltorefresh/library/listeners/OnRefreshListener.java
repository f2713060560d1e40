/*
 * Small working replacement for the ActionBar-PullToRefresh 0.9 API (only 0.5, with another API,
 * is served): only the members the app calls.
 */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    void onRefreshStarted(View view);
}
