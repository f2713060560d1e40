/*
 * Runs the detailed weather screen: a current-conditions panel, an hourly seekbar with tick
 * labels, and a scrolling row of daily forecast views. Data arrives over the shared bus while the
 * fragment is resumed. A WeatherEvent replaces the cached WeatherResponse and rebuilds the seekbar
 * and the daily row. A CurrentConditionsEvent swaps only the current conditions in the cache and
 * reveals the detail panels. Tapping a day sets isToday and mSelectedDate, which onProgressChanged
 * then uses to turn a seekbar hour into either the current conditions or a cached hourly forecast.
 * The arrow buttons scroll the daily row one page at a time, and onScrollChanged dims whichever
 * arrow is at its end.
 */
package com.mivolia.sbg.morningnews.fragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.bean.MyBus;
import com.mivolia.sbg.morningnews.location.WeatherLocationClient;
import com.mivolia.sbg.morningnews.model.CurrentConditions;
import com.mivolia.sbg.morningnews.model.DailyForecast;
import com.mivolia.sbg.morningnews.model.HourlyForecast;
import com.mivolia.sbg.morningnews.model.WeatherResponse;
import com.mivolia.sbg.morningnews.network.PicassoUtils;
import com.mivolia.sbg.morningnews.preferences.Prefs_;
import com.mivolia.sbg.morningnews.rest.WeatherClient;
import com.mivolia.sbg.morningnews.util.GenericUtils;
import com.mivolia.sbg.morningnews.view.DailyForecastScrollView;
import com.mivolia.sbg.morningnews.view.DailyForecastView;
import com.mivolia.sbg.morningnews.view.DailyForecastView_;
import com.mivolia.sbg.morningnews.weather.CurrentConditionsEvent;
import com.mivolia.sbg.morningnews.weather.WeatherEvent;
import com.mivolia.sbg.morningnews.weather.WeatherLocationEvent;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The fragment is its own seekbar listener and its own scroll listener for the daily row, so all
 * of that state lives in these fields.
 */
@EFragment(R.layout.fragment_forecast)
public class ForecastFragment extends Fragment implements SeekBar.OnSeekBarChangeListener, DailyForecastScrollView.OnScrollListener {

  /**
   * Used for current and hourly readings: weekday plus 12-hour clock time. dayFormatter drops the
   * time and adds month and day for whole-day forecasts.
   */
  public static final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("EEEE, h:mm a");
  public static final DateTimeFormatter dayFormatter = DateTimeFormat.forPattern("EEEE, M/d");

  @Bean
  WeatherClient mWeatherClient;
  @Bean
  WeatherLocationClient mWeatherLocationClient;
  @Bean
  MyBus mBus;

  @Pref
  Prefs_ mPrefs;

  @ViewById(R.id.weather_summary_textview)
  TextView mSkyConditionsTextView;
  @ViewById(R.id.weather_icon_imageview)
  ImageView mIconImageView;
  @ViewById(R.id.weather_temperature_textview)
  TextView mTempTextView;
  @ViewById(R.id.weather_hourly_unavailable_textview)
  TextView mHourlyUnavailableTextView;
  @ViewById(R.id.weather_precipitation_value)
  TextView mPrecipTextView;
  @ViewById(R.id.weather_time_textview)
  TextView mTimeTextView;
  @ViewById(R.id.weather_humidity_value)
  TextView mHumidityTextView;
  @ViewById(R.id.weather_feels_like_value)
  TextView mFeelsLikeTextView;
  @ViewById(R.id.weather_wind_value)
  TextView mWindTextView;
  @ViewById(R.id.weather_seek_label_container)
  ViewGroup mSeekLabelContainer;
  @ViewById(R.id.daily_forecast_container)
  ViewGroup mDailyForecastContainer;
  @ViewById(R.id.weather_location_textview)
  TextView mLocationTextView;
  @ViewById(R.id.weather_feels_like_label)
  TextView mFeelsLikeLabel;
  @ViewById(R.id.daily_forecast_scrollview)
  DailyForecastScrollView mDailyForecastScrollView;
  @ViewById(R.id.weather_hourly_seekbar)
  SeekBar mSeekBar;
  @ViewById(R.id.daily_left_arrow)
  ImageView mLeftArrow;
  @ViewById(R.id.daily_right_arrow)
  ImageView mRightArrow;
  /**
   * Null until the first weather or current-conditions event. onProgressChanged ignores seekbar
   * moves while it is null.
   */
  private WeatherResponse mCachedWeather;

  /**
   * While true, the seekbar cannot be dragged back before the current hour. A recreated view shows
   * today again, so initViews sets it back to true.
   */
  @InstanceState
  boolean isToday = true;

  /**
   * Holds the day whose hours the seekbar browses. It starts at the current time and becomes the
   * tapped day when a day view is clicked. onProgressChanged keeps its date and replaces its hour
   * with the seekbar value.
   */
  private DateTime mSelectedDate;

  @AfterViews
  void initViews() {
    // Get weather data and initialize seekbar
    mSelectedDate = GenericUtils.timeAsNearestHour(new DateTime().getMillis());
    // A rebuilt view always starts on today, whatever value the instance state restored.
    isToday = true;
    View rootView = getView();
    assert rootView != null;
    // Both detail panels stay invisible until onCurrentConditionsUpdated has data to show.
    rootView.findViewById(R.id.weather_details_top).setVisibility(View.INVISIBLE);
    rootView.findViewById(R.id.weather_details_bottom).setVisibility(View.INVISIBLE);

    mWeatherLocationClient.getLocation();
    mSeekBar.setOnSeekBarChangeListener(this);
    // The seekbar stays disabled until onWeatherUpdated enables it, so it cannot be dragged before
    // any forecast exists.
    mSeekBar.setEnabled(false);
    // Shows the custom location when that preference is on, otherwise the last location saved from
    // an event.
    mLocationTextView.setText(mPrefs.useCustomLocation().get()
        ? mPrefs.customLocation().get() : mPrefs.lastLocation().get());
    mTimeTextView.setText("");
    mSkyConditionsTextView.setText("");
    mTempTextView.setText("");
    mDailyForecastScrollView.setOnScrollListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registering before getWeather lets an event posted during that call still reach this
    // fragment.
    mBus.register(this);
    mWeatherClient.getWeather();
  }

  @Override
  public void onPause() {
    super.onPause();
    mBus.unregister(this);
  }

  @Subscribe
  public void onWeatherUpdated(WeatherEvent e) {
      // Returns early once the fragment is detached, because the preference writes and view
      // updates below need a live activity.
      if (getActivity() == null) {
          return;
      }
      // The update is applied only when both city and state are non-empty. Otherwise the whole
      // event is ignored, including its forecasts.
      if (e.weatherResponse.current_conditions.city.length() != 0 &&
              e.weatherResponse.current_conditions.state.length() != 0) {
          // Saves the location as "city, state". For example, city "Boston" and state "MA" are
          // stored as "Boston, MA".
          mPrefs.lastLocation().put(e.weatherResponse.current_conditions.city + ", " + e.weatherResponse.current_conditions.state);
          mLocationTextView.setText(mPrefs.useCustomLocation().get()
                  ? mPrefs.customLocation().get() : mPrefs.lastLocation().get());
          mSeekBar.setEnabled(true);

          // The cache must be set before the next three calls. populateDailyForecast reads its
          // daily forecasts, and setting the progress in initializeSeekbar leads to
          // onProgressChanged, which returns early while the cache is null.
          mCachedWeather = e.weatherResponse;
          // Greys the tick labels before the current hour, using the count from roundTime.
          resetMarkerColors(roundTime(), true);
          initializeSeekbar();
          populateDailyForecast();
      }
  }

  @Subscribe
  public void onCurrentConditionsUpdated(CurrentConditionsEvent e) {
    if (getActivity() == null) {
      return;
    }
    if (e.currentConditions.city.length() != 0 &&
            e.currentConditions.state.length() != 0) {
        mPrefs.lastLocation().put(e.currentConditions.city + ", " + e.currentConditions.state);
        mLocationTextView.setText(mPrefs.useCustomLocation().get()
              ? mPrefs.customLocation().get() : mPrefs.lastLocation().get());
        // Without a full weather response yet, the cache is built to hold only the current
        // conditions. Otherwise only that field is replaced, and the cached hourly and daily
        // forecasts are kept.
        if (mCachedWeather == null) {
            mCachedWeather = new WeatherResponse();
            mCachedWeather.current_conditions = e.currentConditions;
        } else {
            mCachedWeather.current_conditions = e.currentConditions;
        }

        View rootView = getView();
        assert rootView != null;
        rootView.findViewById(R.id.weather_details_top).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.weather_details_bottom).setVisibility(View.VISIBLE);
        mLocationTextView.setText(mPrefs.useCustomLocation().get()
            ? mPrefs.customLocation().get() : mPrefs.lastLocation().get());
        showCurrentConditions();
    }
  }

  @Subscribe
  public void onWeatherLocationChanged(WeatherLocationEvent e) {
    // Placeholder text that the next weather or conditions event replaces with the saved location.
    mLocationTextView.setText("Loading...");
  }

  /**
   * When the label of the forecast is clicked, pop open a dialog that allows location changes.
   */
  @Click(R.id.weather_location_textview)
  void onLocationClicked() {
    LocationSearchDialogFragment locationSearchDialogFragment = new LocationSearchDialogFragment_();
    locationSearchDialogFragment.show(getFragmentManager(), "location_search");
  }

  private void populateDailyForecast() {
    // Refreshes the arrow alphas from scroll position 0. At this point the measured widths still
    // come from the last layout, before the new children are added.
    onScrollChanged(0, 0, 0, 0); // Update the arrow states on refresh
    mDailyForecastContainer.removeAllViews();

    // Walks forward one day at a time from today, as many steps as the daily map has entries. A
    // day with no entry adds no view.
    DateTime weekDay = GenericUtils.timeAsNearestDay(new DateTime().getMillis());
    for (int i=0; i<mCachedWeather.dailyForecasts.size(); i++) {
      DailyForecast dailyForecast = mCachedWeather.dailyForecasts.get(weekDay);
      if (dailyForecast != null) {
          DailyForecastView dailyForecastView = DailyForecastView_.build(getActivity(), dailyForecast);
          mDailyForecastContainer.addView(dailyForecastView);
          dailyForecastView.setOnClickListener(clickListener);
      }
      weekDay = weekDay.plusDays(1);
    }

    // Highlights the first view, today when it exists, as the selected day.
    if (mDailyForecastContainer.getChildCount() > 0) {
        mDailyForecastContainer.getChildAt(0).setBackgroundColor(0x44FFFFFF);
    }
  }

  /**
   * Handles a tap on a day: clears the highlight on every child, highlights the tapped view, then
   * shows that day. Every child of the container is a DailyForecastView added by
   * populateDailyForecast, which the cast relies on.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      for (int i=0; i<mDailyForecastContainer.getChildCount(); i++) {
        // deselect
        mDailyForecastContainer.getChildAt(i).setBackgroundColor(0);
      }
      v.setBackgroundColor(0x44FFFFFF);

      DailyForecastView dailyForecastView = (DailyForecastView) v;
      DailyForecast dailyForecast = dailyForecastView.getDailyForecast();

      mSelectedDate = GenericUtils.timeAsNearestDay(dailyForecast.day_start.getMillis());

      // Set before resetSeekBarViewGroups and the display calls, because onProgressChanged reads
      // it when those calls move the seekbar.
      isToday = dailyForecast.isTodaysForecast();

      resetSeekBarViewGroups(dailyForecast.day_start);
      if (isToday) {
        showCurrentConditions();
        resetMarkerColors(roundTime(), true);
      } else {
        showDailyForecast(dailyForecast);
        // For another day, all first 12 tick labels are drawn white, since no hours have passed.
        // The container must hold at least 12 TextView children.
        resetMarkerColors(12, false);
      }
    }
  };


  /**
   * Needs mCachedWeather to be set, because the current conditions are read from it first. It also
   * re-highlights the first day view, the one populateDailyForecast treats as today.
   */
  private void showCurrentConditions() {
    CurrentConditions currentConditions = mCachedWeather.current_conditions;

    if (mDailyForecastContainer != null && mDailyForecastContainer.getChildCount() > 0) {
        mDailyForecastContainer.getChildAt(0).setBackgroundColor(0x44FFFFFF);
    }
    // An empty precipitation value means no precipitation
    if (currentConditions.precip_today.length() == 0) {
        // This writes back into the cached conditions, so later reads also see "0".
        currentConditions.precip_today = "0";
    }

    // The seekbar is reset to the current hour only once the cache carries an earliest hourly
    // forecast date.
    if (mCachedWeather != null && mCachedWeather.earliestHourlyForecastDate != null) {
        initializeSeekbar();
    }

    // Shows the present time rather than a time taken from the conditions data.
    mTimeTextView.setText(dateFormatter.print(GenericUtils.timeAsNearestHour(new DateTime().getMillis())));
    mSkyConditionsTextView.setText(currentConditions.sky_conditions);
    mTempTextView.setText(getString(R.string.weather_temp_farenheit, currentConditions.temperature));

    mPrecipTextView.setText(getString(R.string.weather_precip_inches, currentConditions.precip_today));
    mHumidityTextView.setText(getString(R.string.humidity_percent, currentConditions.relative_humidity));
    mFeelsLikeTextView.setText(getString(R.string.weather_temp_farenheit, currentConditions.feels_like));
    mWindTextView.setText(getString(R.string.weather_wind_speed_mph, currentConditions.wind_speed));

    if (!TextUtils.isEmpty(currentConditions.icon_url)) {
        PicassoUtils.with(getActivity()).load(currentConditions.icon_url).fit().into(mIconImageView);
    }
  }

  /**
   * Looks the day up again in the cache by its start time. If there is no cache or no entry,
   * nothing on screen changes.
   */
  private void showDailyForecast(DailyForecast dailyForecast) {
    DateTime dayPicked = GenericUtils.timeAsNearestDay(dailyForecast.day_start.getMillis());

    DailyForecast forecast = mCachedWeather == null ? null : mCachedWeather.dailyForecasts.get(dayPicked);
    if (forecast != null) {
        // A null chance is left as is; only an empty one becomes "0", and it is written into the
        // cached forecast.
        if (forecast.precip_chance != null && forecast.precip_chance.length() == 0) {
          forecast.precip_chance = "0";
        }

        mSeekBar.setProgress(dayPicked.getHourOfDay());
        mSkyConditionsTextView.setText(forecast.icon_description);

        mTimeTextView.setText(dayFormatter.print(forecast.day_end));
        // Temperature is shown as a range, min then max, inside the same Fahrenheit string the
        // other views use.
        mTempTextView.setText(getString(R.string.weather_temp_farenheit, forecast.min_temp + " - " + forecast.max_temp));

        mPrecipTextView.setText(getString(R.string.humidity_percent, forecast.precip_chance));
        mHumidityTextView.setText(getString(R.string.humidity_percent, forecast.max_relative_humidity));
        mWindTextView.setText(getString(R.string.weather_wind_speed_mph, forecast.max_wind_speed));
        // Whole-day forecasts have no feels-like value, so the field is cleared.
        mFeelsLikeTextView.setText("");

        if (!TextUtils.isEmpty(forecast.icon_url)) {
            PicassoUtils.with(getActivity()).load(forecast.icon_url).fit().into(mIconImageView);
        }
    }
  }

  private void initializeSeekbar() {
    // Tints the seekbar's progress drawable white. Setting the progress to the current hour fires
    // onProgressChanged when the value changes.
    mSeekBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    DateTime currentDate = new DateTime();
    mSeekBar.setProgress(currentDate.getHourOfDay());
  }

  private void resetSeekBarViewGroups(DateTime dayPicked) {
    //show the seekbar if the day picked is today, or tomorrow. hide otherwise.
    int hourlySeekbarVisibility;
    // Counts calendar days between today and the picked day, ignoring time of day. Today gives 0
    // and tomorrow gives 1, so both show the seekbar; two days out gives 2 and hides it.
    int daysFromToday = Days.daysBetween(new DateTime().toLocalDate(), dayPicked.toLocalDate()).getDays();
    hourlySeekbarVisibility = (daysFromToday > 1) ? View.GONE : View.VISIBLE;

    mSeekBar.setVisibility(hourlySeekbarVisibility);
    mFeelsLikeTextView.setVisibility(hourlySeekbarVisibility);
    mFeelsLikeLabel.setVisibility(hourlySeekbarVisibility);
    mSeekLabelContainer.setVisibility(hourlySeekbarVisibility);

    // The unavailable message's visibility is derived from the seekbar's visibility rather than
    // set on its own.
    mHourlyUnavailableTextView.setVisibility(GenericUtils.flipViewVisibility(hourlySeekbarVisibility));
  }

  /**
   * Restyles the first end tick labels; any after those are left as they are. Even indexes get
   * large ticks and odd indexes small ones. Grey or white drawables and text are picked by
   * isGreyedOut.
   */
  private void resetMarkerColors(int end, boolean isGreyedOut) {
    for (int i = 0; i< end; i++) {
      int tickStyle;
      // Even numbered tick marks are bigger
      boolean doSmallIcon = !(i % 2 == 0);

      if (isGreyedOut && !doSmallIcon) {
          tickStyle = R.drawable.ic_weather_tick_large_grey;
      } else if (isGreyedOut && doSmallIcon) {
          tickStyle = R.drawable.ic_weather_tick_small_grey;
      } else if (!isGreyedOut && !doSmallIcon) {
          tickStyle = R.drawable.ic_weather_tick_large;
      } else {
          tickStyle = R.drawable.ic_weather_tick_small;
      }

      int colorId = isGreyedOut ? android.R.color.darker_gray : android.R.color.white;
      int textColor = getResources().getColor(colorId);

      // Every child of the label container up to end is expected to be a TextView.
      TextView tickMark = (TextView) mSeekLabelContainer.getChildAt(i);
      tickMark.setCompoundDrawablesWithIntrinsicBounds(0, tickStyle, 0, 0);
      tickMark.setTextColor(textColor);
    }
  }


  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (mCachedWeather == null) {
          return;
      }
      // A value of 24 is pulled back to 23. That setProgress call fires this listener again with
      // the new value.
      if (progress == 24) {
          seekBar.setProgress(23);
      } else {
          DateTime now = new DateTime();
          // On today, a drag to an earlier hour snaps back. At 14:20, dragging to 9 sets the
          // progress to 14, and the listener then runs again with 14.
          if (isToday && mCachedWeather != null && progress < now.getHourOfDay()) { //don't drag before the current hour
              seekBar.setProgress(now.getHourOfDay());
          } else {
              DateTime selectedHourOfDay = mSelectedDate.withHourOfDay(progress);
              // Checking the weekday as well as the hour makes the same hour on another day show
              // that day's hourly forecast. With today at 14:00, the result is the current
              // conditions.
              if (selectedHourOfDay.getHourOfDay() == now.getHourOfDay() && selectedHourOfDay.getDayOfWeek() == now.getDayOfWeek()) {  //since seekbar isn't always in sync w time, check day of week to
                  showCurrentConditions();                        // defend cases where it's the same hour but the day is different
              } else {
                  // The lookup uses the DateTime built from mSelectedDate and the chosen hour. If
                  // nothing matches, the previous display stays.
                  HourlyForecast hourlyForecast = mCachedWeather == null ? null : mCachedWeather.hourlyForecasts.get(selectedHourOfDay);
                  if (hourlyForecast != null) {
                      mTimeTextView.setText(dateFormatter.print(new DateTime(hourlyForecast.time)));
                      mTempTextView.setText(getString(R.string.weather_temp_farenheit, hourlyForecast.temp));
                      mPrecipTextView.setText(getString(R.string.humidity_percent, hourlyForecast.precip_chance));
                      mHumidityTextView.setText(getString(R.string.humidity_percent, hourlyForecast.relative_humidity));
                      mWindTextView.setText(getString(R.string.weather_wind_speed_mph, hourlyForecast.wind_speed));
                      mFeelsLikeTextView.setText(getString(R.string.weather_temp_farenheit, hourlyForecast.feels_like));

                      // Hourly forecasts carry no sky description here, so the text is cleared and
                      // only the icon changes.
                      mSkyConditionsTextView.setText("");
                      if (!TextUtils.isEmpty(hourlyForecast.icon_url)) {
                          PicassoUtils.with(getActivity()).load(hourlyForecast.icon_url).fit().into(mIconImageView);
                      }
                  }
              }
          }
      }
  }

  /**
   * Halves the current hour and rounds it to get a tick count for resetMarkerColors. Hour 15 gives
   * 7.5, which rounds to 8; hour 23 gives 11.5, which rounds to 12; hour 0 gives 0.
   */
  private int roundTime() {
    double ratio = new DateTime().getHourOfDay() / 2.0;
    return (int) Math.round(ratio);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
    //noop
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
    //noop
  }

  @Click(R.id.daily_left_arrow)
  void onLeftClicked() {
    int currentScroll = mDailyForecastScrollView.getScrollX();
    // Moves back by one viewport width. From scrollX 900 with a width of 600, the animation target
    // is 300.
    int nextStickyMark = currentScroll - mDailyForecastScrollView.getMeasuredWidth();
    ObjectAnimator.ofInt(mDailyForecastScrollView, "scrollX", nextStickyMark).setDuration(250).start();
  }

  @Click(R.id.daily_right_arrow)
  void onRightClicked() {
    int currentScroll = mDailyForecastScrollView.getScrollX();
    // Moves forward by one viewport width. From scrollX 900 with a width of 600, the animation
    // target is 1500.
    int nextStickyMark = currentScroll + mDailyForecastScrollView.getMeasuredWidth();
    ObjectAnimator.ofInt(mDailyForecastScrollView, "scrollX", nextStickyMark).setDuration(250).start();
  }

  @Override
  public void onScrollChanged(int l, int t, int oldl, int oldt) {
    // The furthest scroll is the content width minus the viewport width. A 2000 wide row in a 600
    // wide view gives 1400.
    int maxScrollX = mDailyForecastContainer.getMeasuredWidth() - mDailyForecastScrollView.getMeasuredWidth();

    if (l == 0) {
      ViewPropertyAnimator.animate(mLeftArrow).alpha(0.3f).setDuration(0).start();
    } else {
      ViewPropertyAnimator.animate(mLeftArrow).alpha(1f).setDuration(0).start();
    }
    // The right arrow dims at or past the end. When the row fits inside the view, maxScrollX is
    // zero or less, so both arrows stay dimmed at position 0.
    if (l >= maxScrollX) {
      ViewPropertyAnimator.animate(mRightArrow).alpha(0.3f).setDuration(0).start();
    } else {
      ViewPropertyAnimator.animate(mRightArrow).alpha(1f).setDuration(0).start();
    }
  }
}
