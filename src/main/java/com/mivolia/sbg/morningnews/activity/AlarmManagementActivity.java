/*
 * Shows the stored alarms in a list and lets the user add alarms or change their time and
 * ringtone. The list is filled only from AlarmsUpdatedEvent messages on the bus, which the
 * activity joins in onResume and leaves in onPause. The handler reads all alarms from AlarmDao on
 * a background thread and hands them to notifyOnUiThread, which swaps mAlarms and refreshes
 * AlarmAdapter. Time picks come back through onDialogTimeSet and ringtone picks through
 * onActivityResult, and both save the alarm with createOrUpdate.
 */
package com.mivolia.sbg.morningnews.activity;

import android.content.Intent;
import android.media.RingtoneManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.doomonafireball.betterpickers.timepicker.TimePickerDialogFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.bean.AlarmTimePickerBean;
import com.mivolia.sbg.morningnews.bean.BackgroundImageLoader;
import com.mivolia.sbg.morningnews.bean.MyBus;
import com.mivolia.sbg.morningnews.dao.AlarmDao;
import com.mivolia.sbg.morningnews.drawer.DrawerManager;
import com.mivolia.sbg.morningnews.font.FontHelper;
import com.mivolia.sbg.morningnews.model.Alarm;
import com.mivolia.sbg.morningnews.preferences.Prefs_;
import com.mivolia.sbg.morningnews.producer.AlarmEventProducer;
import com.mivolia.sbg.morningnews.view.AdView;
import com.mivolia.sbg.morningnews.view.AdView_;
import com.mivolia.sbg.morningnews.view.AlarmListViewItem;
import com.mivolia.sbg.morningnews.view.AlarmListViewItem_;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalTime;

@EActivity (R.layout.activity_manage_alarms)
@OptionsMenu (R.menu.menu_alarm_management)
public class AlarmManagementActivity extends SherlockFragmentActivity
        implements TimePickerDialogFragment.TimePickerDialogHandler{
    @ViewById (android.R.id.list)
    ListView mListView;
    @ViewById (R.id.empty)
    View mEmptyView;
    @ViewById (R.id.ad_container)
    ViewGroup mAdContainer;
    @ViewById (R.id.background_imageview)
    ImageView mBackgroundImageView;
    @Bean
    BackgroundImageLoader mBackgroundImageLoader;
    @Bean
    DrawerManager mDrawerManager;
    @Bean
    MyBus mBus;
    @Pref
    Prefs_ mPrefs;
    @Bean
    AlarmTimePickerBean mAlarmTimePickerBean;
    @Bean
    AlarmEventProducer mAlarmEventProducer;
    @Bean
    AlarmDao mAlarmDao;
    private AdView mAdView;
    // The adapter reads the activity's mAlarms field directly, so the list it shows is whatever
    // notifyOnUiThread last assigned.
    private AlarmAdapter mAlarmAdapter = new AlarmAdapter();
    // Null until the first AlarmsUpdatedEvent is handled, and assigned only on the UI thread by
    // notifyOnUiThread.
    private List<Alarm> mAlarms;

    @AfterViews
    public void init() {
        mBackgroundImageLoader.load(mBackgroundImageView, R.drawable.base_sunrise, true);
        getSupportActionBar().setTitle("Alarms");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mListView.setAdapter(mAlarmAdapter);
        mListView.setSelector(android.R.color.transparent);
        // While mAlarms is null or empty, getCount returns 0, so this empty view is shown in place
        // of the list.
        mListView.setEmptyView(mEmptyView);
        mAdView = AdView_.build(AlarmManagementActivity.this);
        mAdContainer.addView(mAdView);
        // The ad uses the home-screen ad configuration id stored in preferences.
        mAdView.loadAd(mPrefs.homeAdConfigId().get());
        FontHelper.setCustomFont(findViewById(android.R.id.content), getAssets());
    }

    @OptionsItem(R.id.action_add_alarm)
    @Click (R.id.add_alarm_button)
    void onAddAlarmClicked(){
        Alarm alarm = new Alarm();
        mAlarmTimePickerBean.showTimePicker(alarm);
        mAlarmEventProducer.onAlarmsUpdated();
    }

    @Subscribe
    @Background
    public void onAlarmsUpdated(AlarmEventProducer.AlarmsUpdatedEvent event) {
        List<Alarm> alarms = mAlarmDao.getAlarms();
        notifyOnUiThread(alarms);
    }

    @UiThread
    public void notifyOnUiThread(List<Alarm> alarms) {
        mAlarms = alarms;
        mAlarmAdapter.notifyDataSetChanged();
    }

    @Override
    @Background
    public void onDialogTimeSet(int alarmId, int hourOfDay, int minute) {
        Alarm alarm = mAlarmDao.getById(alarmId);
        if (alarm == null) {
            alarm = new Alarm();
            alarm.ringtone_uri = String.valueOf(RingtoneManager.getValidRingtoneUri(this));
            alarm.enabled = true;
        }

        // Today's local time with seconds and millis zeroed; for example, hourOfDay 7 and minute
        // 30 give 07:30:00.000.
        alarm.alarmTime = new LocalTime()
                .withHourOfDay(hourOfDay)
                .withMinuteOfHour(minute)
                .withSecondOfMinute(0)
                .withMillisOfSecond(0);
        alarm.enabled = true;
        mAlarmDao.createOrUpdate(alarm);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance at a menu item. If it consumes the item, the
        // superclass is not consulted.
        if (mDrawerManager.getDrawerToggle().onOptionsItemSelected(item))
            return true;
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is used as the alarm id, so the ringtone picker must be started with
        // the alarm's id as its request code. A cancelled pick or an unknown id leaves every alarm
        // unchanged.
        if (resultCode == RESULT_OK) {
            Alarm alarm = mAlarmDao.getById(requestCode);
            if (alarm != null) {
                alarm.ringtone_uri = data.getExtras().get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                        .toString();
                mAlarmDao.createOrUpdate(alarm);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means bus events reach this activity only
        // while it is in the foreground.
        mBus.register(this);
        mAdView.resume();
        mBackgroundImageLoader.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBus.unregister(this);
        mAdView.pause();
        mBackgroundImageLoader.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdView.destroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        // The screen name is set before the hit is sent, so the app-view hit is recorded under
        // "Alarm".
        easyTracker.set("&cd", "Alarm");
        easyTracker.send(MapBuilder.createAppView().build());
    }

    class AlarmAdapter extends BaseAdapter {
        /**
         * Ids of the rows shown expanded. They are kept in the adapter rather than in the row
         * views, so the state outlives each row view.
         */
        private HashSet<Integer> mExpandedIds = new HashSet<Integer>();
        @Override
        public int getCount() {
            // Returning 0 while mAlarms is null keeps the list from calling getItem or getView
            // before the first load.
            return mAlarms == null ? 0 : mAlarms.size();
        }

        @Override
        public Object getItem(int position) {
            return mAlarms.size() > 0 ? mAlarms.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return mAlarms.size() > 0 ? mAlarms.get(position).id : 0;
        }

        @Override
        public @Nullable View getView(int position, View convertView,
                                                      ViewGroup parent) {
            // A new row view is built and bound on every call. Each row is passed the same shared
            // mExpandedIds set.
            AlarmListViewItem view = AlarmListViewItem_.build(AlarmManagementActivity.this);
            view.bind(AlarmManagementActivity.this, mAlarms.get(position), mExpandedIds);
            return view;
        }
    }

}
