/*
 * Wake-up dialog for one alarm, found by the id passed as a fragment argument. On creation it
 * loads the alarm and, if the alarm exists, tells AlarmService_ to start it. Snooze and Stop each
 * log an analytics event, send the matching command with the same id, then dismiss. Window flags
 * added on attach are cleared on dismiss.
 */
package com.mivolia.sbg.morningnews.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.mivolia.sbg.morningnews.MorningNewsApplication;
import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.dao.AlarmDao;
import com.mivolia.sbg.morningnews.model.Alarm;
import com.mivolia.sbg.morningnews.service.AlarmService;
import com.mivolia.sbg.morningnews.service.AlarmService_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Dialog fragment, displays the 'Good morning' dialog with Snooze/Stop buttons
 */
@EFragment(R.layout.fragment_wakeup_dialog)
public class WakeUpDialogFragment extends DialogFragment {
    /**
     * Filled from the fragment arguments. It serves both as the database key and as the extra on
     * every service intent.
     */
    @FragmentArg
    int mAlarmId;
    @Bean
    AlarmDao mAlarmDao;

    /**
     * Used only to decide whether to start the alarm.
     */
    private Alarm mAlarm;

    /**
     * Lets the hosting window show over the lock screen, dismiss the keyguard,
     * turn the screen on and keep it on while the dialog is shown.
     * @param activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The style takes effect only when set before the dialog is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NORMAL, R.style.MorningNewsTheme);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The activity can be gone by the time the dialog is dismissed; without this guard
        // clearFlags would throw a NullPointerException.
        if (getActivity() != null) {
            // Clears the same four flags set in onAttach, so the activity stops showing over the
            // lock screen and no longer keeps the screen on.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @AfterViews
    void initViews() {
        // getById can return null for an unknown id. In that case nothing is started, but Snooze
        // and Stop still send commands carrying that id.
        mAlarm = mAlarmDao.getById(mAlarmId);
        getDialog().setTitle("Good Morning!");
        // Back presses and outside touches are ignored, so only Snooze or Stop can close the
        // dialog.
        setCancelable(false);
        if (mAlarm != null)
            startAlarm();
    }

    @Click(R.id.fdb_snooze)
    void snoozeAlarm() {
        Tracker tracker = EasyTracker.getInstance(MorningNewsApplication.getContext());
        tracker.send(MapBuilder.createEvent("Alarm",
                "Snooze",
                null,
                null).build()
        );
        MyLog.d("analytics", "Alarm Snooze");
        // The intent action names the command for AlarmService_, and the id travels as an extra.
        Intent service = new Intent(AlarmService.ACTION_SNOOZE_ALARM, null, getActivity(), AlarmService_.class);
        service.putExtra(AlarmService.EXTRA_ALARM_ID, mAlarmId);
        getActivity().startService(service);
        // Dismissing leads to onDismiss, which clears the window flags.
        dismiss();
    }

    @Click(R.id.fdb_stop)
    void stopAlarm() {
        Tracker tracker = EasyTracker.getInstance(MorningNewsApplication.getContext());
        tracker.send(MapBuilder.createEvent("Alarm",
                "Dismiss",
                null,
                null).build()
        );
        MyLog.d("analytics", "Alarm Dismiss");
        Intent service = new Intent(AlarmService.ACTION_STOP_ALARM, null, getActivity(), AlarmService_.class);
        service.putExtra(AlarmService.EXTRA_ALARM_ID, mAlarmId);
        getActivity().startService(service);
        dismiss();
    }

    /**
     * Unlike the button handlers, this does not dismiss; the dialog stays up while the alarm runs.
     */
    void startAlarm() {
        Tracker tracker = EasyTracker.getInstance(MorningNewsApplication.getContext());
        tracker.send(MapBuilder.createEvent("Alarm",
                "Alarm",
                null,
                null).build()
        );
        MyLog.d("analytics", "Alarm Alarm");
        Intent service = new Intent(AlarmService.ACTION_START_ALARM, null, getActivity(), AlarmService_.class);
        service.putExtra(AlarmService.EXTRA_ALARM_ID, mAlarmId);
        getActivity().startService(service);
    }

}
