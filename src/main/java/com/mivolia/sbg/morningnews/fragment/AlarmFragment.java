/*
 * Shows when the next set alarm will ring, as an "h:mm" time with a separate AM/PM text, or a "not
 * set" view when the DAO returns no alarm. The DAO query runs on a background thread and its
 * result is handed to a UI-thread method that switches which of the two views is visible. A reload
 * is started on resume, on every alarms-updated bus event, and once per minute on the minute
 * boundary through the handler. Bus registration and the minute callback are live only between
 * onResume and onPause. Tapping anywhere opens alarm management.
 */
package com.mivolia.sbg.morningnews.fragment;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.activity.AlarmManagementActivity_;
import com.mivolia.sbg.morningnews.bean.MyBus;
import com.mivolia.sbg.morningnews.dao.AlarmDao;
import com.mivolia.sbg.morningnews.font.FontHelper;
import com.mivolia.sbg.morningnews.model.Alarm;
import com.mivolia.sbg.morningnews.producer.AlarmEventProducer;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@EFragment(R.layout.fragment_alarm)
public class AlarmFragment extends SherlockFragment implements View.OnClickListener {

    @ViewById(R.id.home_alarm_not_set_view)
    View mAlarmNotSetView;

    @ViewById(R.id.home_alarm_set_view)
    View mAlarmSetView;

    @ViewById(R.id.home_alarm_textview)
    TextView mAlarmTextView;

    @ViewById(R.id.home_alarm_meridian_textview)
    TextView mMeridianTextView;

    @Bean
    AlarmDao mAlarmDao;

    @Bean
    MyBus mBus;

    private Handler mHandler = new Handler();

    private DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("h:mm");
    private DateTimeFormatter meridianFormatter = DateTimeFormat.forPattern("a");

    @Override
    public void onResume() {
        super.onResume();
        loadNextAlarmInBackground();
        mBus.register(this);
        // The first reload lands exactly on the next minute boundary; after that the runnable
        // reschedules itself the same way.
        mHandler.postDelayed(mUpdateAlarmRunnable, getNextClockUpdateMillis());
    }

    @Override
    public void onPause() {
        super.onPause();
        mBus.unregister(this);
        // Dropping the pending callback stops the minute loop, so no reloads run while the
        // fragment is paused; onResume starts it again.
        mHandler.removeCallbacks(mUpdateAlarmRunnable);
    }

    /**
     * Reloads the next alarm from the database whenever the alarms change.
     */
    @Subscribe
    public void onAlarmsChanged(AlarmEventProducer.AlarmsUpdatedEvent e) {
        loadNextAlarmInBackground();
    }

    @AfterViews
    void initViews() {
        FontHelper.setCustomFont(getView(), getResources().getAssets());
        getView().setOnClickListener(this);
        // Both views start hidden, so neither state shows until the first background load reports
        // a result.
        mAlarmNotSetView.setVisibility(View.GONE);
        mAlarmSetView.setVisibility(View.GONE);
    }

    @Background
    void loadNextAlarmInBackground() {
        Alarm nextAlarm = mAlarmDao.getNextSetAlarm();

        updateAlarmTextOnUiThread(nextAlarm);
    }

    @UiThread
    void updateAlarmTextOnUiThread(Alarm nextAlarm) {
        if (nextAlarm == null) {
            mAlarmNotSetView.setVisibility(View.VISIBLE);
            mAlarmSetView.setVisibility(View.GONE);
        } else {

            // "h:mm" prints an alarm at 06:05 as "6:05", and "a" prints its half-day marker, such
            // as "AM", in the second text view.
            mAlarmTextView.setText(timeFormatter.print(nextAlarm.alarmTime));
            mMeridianTextView.setText(meridianFormatter.print(nextAlarm.alarmTime));
            mAlarmNotSetView.setVisibility(View.GONE);
            mAlarmSetView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        AlarmManagementActivity_.intent(this).start();
    }

    private long getNextClockUpdateMillis() {
        DateTime now = new DateTime();
        // Milliseconds left until the next whole minute. At 10:15:42.300 this gives 60000 - (300 +
        // 42 * 1000) = 17700, so the callback fires at 10:16:00.000.
        int delayMillis = 60000 - (now.getMillisOfSecond() + now.getSecondOfMinute() * 1000);
        return delayMillis;
    }

    /**
     * Reposts itself after each run, so the chain keeps going until onPause removes it.
     */
    private Runnable mUpdateAlarmRunnable = new Runnable() {
        public void run() {
            loadNextAlarmInBackground();
            mHandler.postDelayed(this, getNextClockUpdateMillis());
        }
    };
}
