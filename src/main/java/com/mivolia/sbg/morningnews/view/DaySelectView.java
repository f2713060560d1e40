/*
 * Shows one weekday as a toggleable label for choosing the days an alarm repeats. It inflates
 * view_day_select into itself and uses the CheckedTextView with id text1 as its check state. It
 * reads its day number from the DaySelectView styleable attribute. Every click toggles that check
 * before any listener the caller set runs.
 */
package com.mivolia.sbg.morningnews.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import com.mivolia.sbg.morningnews.R;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class DaySelectView extends FrameLayout {

    private CheckedTextView mTextView;
    /**
     * Day of week in Joda numbering, from 1 for Monday to 7 for Sunday. It stays 0 when built
     * without attributes until setDay is called.
     */
    private int mDay = 0;

    public DaySelectView(Context context) {
        this(context, null, 0);
    }

    public DaySelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DaySelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_day_select, this, true);
        mTextView = (CheckedTextView) findViewById(android.R.id.text1);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DaySelectView);
            // Index 0 is the first attribute of the DaySelectView styleable; when it is absent,
            // the day defaults to 7.
            setDay(a.getInt(0, 7));
            a.recycle();
        }

        // Installs the toggle-only wrapper, so a tap checks and unchecks even before any listener
        // is set.
        setOnClickListener(null);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // Every listener is wrapped so the toggle happens first and the caller's listener sees the
        // new state. Passing null leaves just the toggle.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mTextView.toggle();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public Checkable getCheckBox() {
        return mTextView;
    }

    public void setDay(int day) {
        mDay = day;
        // Takes the current date moved to that weekday only to print its short name, so day 1
        // shows "MON" in English.
        LocalDateTime localDateTime = new LocalDateTime().withDayOfWeek(mDay);
        mTextView.setText(DateTimeFormat.forPattern("E").print(localDateTime).toUpperCase());
    }

    /**
     * Returned boxed, so callers use it directly with Set<Integer> lookups.
     */
    public Integer getDay() {
        return mDay;
    }
}
