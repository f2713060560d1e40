/*
 * Shows a small weather widget with the current temperature, an icon and the sky conditions. It
 * starts in an unavailable state with a fallback icon. It listens on the shared bus only while
 * resumed, and fills in the widget from each CurrentConditionsEvent. Tapping anywhere on the
 * widget opens the weather screen.
 */
package com.mivolia.sbg.morningnews.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.activity.WeatherActivity_;
import com.mivolia.sbg.morningnews.bean.MyBus;
import com.mivolia.sbg.morningnews.font.FontHelper;
import com.mivolia.sbg.morningnews.model.CurrentConditions;
import com.mivolia.sbg.morningnews.network.PicassoUtils;
import com.mivolia.sbg.morningnews.weather.CurrentConditionsEvent;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Just shows a simple weather widget with the current conditions.
 */
@EFragment(R.layout.fragment_weather)
public class CurrentConditionsFragment extends SherlockFragment implements View.OnClickListener {

    @Bean
    MyBus mBus;

    @ViewById(R.id.home_weather_icon)
    ImageView mIconView;

    @ViewById(R.id.home_weather_temp_textview)
    TextView mTempTextView;

    @ViewById(R.id.home_weather_conditions_textview)
    TextView mConditionsTextView;

    @ViewById(R.id.home_weather_available)
    View mWeatherAvailableView;

    @ViewById(R.id.home_weather_unavailable)
    View mWeatherUnavailableView;

    /**
     * Puts the widget in its waiting state: fonts applied, fallback icon loaded, click handler on
     * the root. The unavailable panel stays up until the first conditions event arrives.
     */
    @AfterViews
    public void init() {
        FontHelper.setCustomFont(getView(), getResources().getAssets());
        PicassoUtils.with(getView().getContext()).load(R.drawable.unknown_weather_icon).into(mIconView);
        getView().setOnClickListener(this);
        mWeatherAvailableView.setVisibility(View.GONE);
        mWeatherUnavailableView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means events reach this widget only while
        // it is resumed. It also keeps every register call matched by one unregister.
        mBus.register(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        mBus.unregister(this);
    }

    @Subscribe
    public void onCurrentConditionsUpdated(CurrentConditionsEvent e) {
        // Show the received current conditions.
        MyLog.d("CurrentConditionsFragment received current conditions");
        CurrentConditions currentConditions = e.currentConditions;
        // An event can arrive after the view is gone. In that case the injected views are not
        // touched and the update is dropped.
        if (getView() != null) {
            mTempTextView.setText(currentConditions.temperature);
            PicassoUtils.with(mIconView.getContext()).load(currentConditions.icon_url).placeholder(null).into(mIconView);
            mConditionsTextView.setText(currentConditions.sky_conditions);
            // The available and unavailable panels are switched together, so only one of them
            // shows at a time.
            mWeatherAvailableView.setVisibility(View.VISIBLE);
            mWeatherUnavailableView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener sits on the root view, so a tap on any part of the widget lands here.
        WeatherActivity_.intent(v.getContext()).start();
    }
}
