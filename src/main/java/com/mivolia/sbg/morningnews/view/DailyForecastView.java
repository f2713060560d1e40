/*
 * Shows one day of a forecast as a fixed-width tile with the weekday, a weather icon and the
 * maximum temperature. The constructor stores the forecast and sizes the tile from dimension
 * resources. Once the layout is inflated and the views bound, initViews fills them from the stored
 * forecast.
 */
package com.mivolia.sbg.morningnews.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.model.DailyForecast;
import com.mivolia.sbg.morningnews.network.PicassoUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@EViewGroup(R.layout.view_daily_forecast)
public class DailyForecastView extends RelativeLayout {

    @ViewById(R.id.daily_icon)
    ImageView mIconImageView;
    @ViewById(R.id.daily_time)
    TextView mTimeTextView;
    @ViewById(R.id.daily_temp)
    TextView mTempTextView;

    /**
     * One shared formatter for the short weekday name, for example "Mon" in English. Joda
     * formatters are immutable, so every tile can use the same instance.
     */
    private static DateTimeFormatter dayFormatter = DateTimeFormat.forPattern("E");

    private final DailyForecast mDailyForecast;

    public DailyForecastView(Context context, DailyForecast dailyForecast) {
        super(context);
        mDailyForecast = dailyForecast;

        int width = (int) getResources().getDimension(R.dimen.daily_forecast_width);
        int padding = (int) getResources().getDimension(R.dimen.daily_forecast_padding);
        // LinearLayout.LayoutParams ties the tile to a LinearLayout parent: fixed width and the
        // full height of that parent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Runs once the views are bound, since the constructor cannot touch them yet. A null forecast
     * leaves the layout's defaults, and a null day_end leaves the day text unchanged.
     */
    @AfterViews
    void initViews() {
        if (mDailyForecast != null) {
            if (mDailyForecast.day_end != null) {
                mTimeTextView.setText(dayFormatter.print(mDailyForecast.day_end));
            }
            if (mDailyForecast.icon_url != null) {
                PicassoUtils.with(getContext()).load(mDailyForecast.icon_url).into(mIconImageView);
            } else {
                // Without an icon URL, the fallback drawable is still loaded through Picasso, set
                // both as the image and as the placeholder.
                PicassoUtils.with(getContext())
                        .load(R.drawable.unknown_weather_icon)
                        .placeholder(R.drawable.unknown_weather_icon)
                        .into(mIconImageView);
            }
            if (mDailyForecast.max_temp != null) {
                // A max_temp of 21 prints "21°"; a missing value gives empty text.
                mTempTextView.setText(mDailyForecast.max_temp + "°");
            } else {
                mTempTextView.setText("");
            }
        }
    }

    public DailyForecast getDailyForecast() {
        return mDailyForecast;
    }
}
