/*
 * Shows the current time as "h:mm" with a separate AM/PM text and updates it on each minute
 * boundary using a handler. onResume runs the update at once so the display is current, and each
 * run schedules the next one. onPause removes the pending run. The two text views are created in
 * onCreateView.
 */
package com.mivolia.sbg.morningnews.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.font.FontHelper;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ClockFragment extends SherlockFragment {

    private static final DateTimeFormatter CLOCK_FORMAT = DateTimeFormat.forPattern("h:mm");
    private static final DateTimeFormatter CLOCK_MERIDIAN_FORMAT = DateTimeFormat.forPattern("a");

    private Handler mHandler = new Handler();
    private TextView mClockTextView;
    private TextView mClockMeridianTextView;

    @Override
    public void onResume() {
        super.onResume();
        // Calling run directly updates the text now and starts the chain of minute-aligned
        // callbacks.
        mUpdateClockRunnable.run();
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mUpdateClockRunnable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clock, container, false);
        FontHelper.setCustomFont(view, getResources().getAssets());
        mClockTextView = (TextView) view.findViewById(R.id.fragment_clock_textview);
        mClockMeridianTextView = (TextView) view.findViewById(R.id.fragment_clock_meridian_textview);
        return view;
    }

    private long getNextClockUpdateMillis() {
        DateTime now = new DateTime();
        // At 7:59:59.999 this gives 60000 - (999 + 59000) = 1 ms; at an exact minute it gives a
        // full 60000.
        int delayMillis = 60000 - (now.getMillisOfSecond() + now.getSecondOfMinute() * 1000);
        return delayMillis;
    }

    private Runnable mUpdateClockRunnable = new Runnable() {
        public void run() {
            // If the views are not created yet, the text update is skipped but the next run is
            // still scheduled.
            if (mClockTextView != null) {
                mClockTextView.setText(CLOCK_FORMAT.print(DateTime.now()));
                mClockMeridianTextView.setText(CLOCK_MERIDIAN_FORMAT.print(DateTime.now()));
            }
            mHandler.postDelayed(this, getNextClockUpdateMillis());
        }
    };
}
