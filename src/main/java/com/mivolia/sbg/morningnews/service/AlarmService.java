/*
 * Rings, snoozes and silences alarms in response to start, stop and snooze intents. Each intent
 * carries an alarm id, which is looked up through the DAO. Starting reschedules every stored
 * alarm, loops the alarm's ringtone, optionally vibrates, posts a 30-minute timeout on the handler
 * and goes foreground with a tap-to-stop notification. Snoozing and stopping share one handler
 * runnable slot and one snooze pending intent, so each replaces or cancels what the other set up.
 * The media player, handler and runnable are instance state reused across commands.
 */
package com.mivolia.sbg.morningnews.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.activity.HomeActivity_;
import com.mivolia.sbg.morningnews.dao.AlarmDao;
import com.mivolia.sbg.morningnews.model.Alarm;
import com.mivolia.sbg.morningnews.rest.InitializationClient;
import com.mivolia.sbg.morningnews.rest.WeatherClient;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.SystemService;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@EService
public class AlarmService extends Service implements MediaPlayer.OnPreparedListener {


    /**
     * Intent extra key for the alarm id; a missing extra reads as 0 in onStartCommand and is
     * looked up like any other id.
     */
    public static final String EXTRA_ALARM_ID = "alarm_id";
    public static final String ACTION_START_ALARM = "start";
    public static final String ACTION_STOP_ALARM = "stop";
    public static final String ACTION_SNOOZE_ALARM = "snooze";
    /**
     * The foreground notification id is shared by ringing and snoozing, so each replaces the
     * other. The error and timeout notices use their own ids, so they never replace it.
     */
    private static final int NOTIFICATION_ID = 601;
    private static final int NOTIFICATION_ERROR_ID = 602;
    private static final int NOTIFICATION_TIMEOUT_ID = 603;
    /**
     * Snooze length in milliseconds: 1000 * 60 * 10 = 600,000 ms, or 10 minutes. It sets both the
     * handler delay and the AlarmManager trigger time.
     */
    private static final int SNOOZE_DURATION = 1000 * 60 * 10;
    /**
     * Ringing cap: 1000 * 60 * 30 = 1,800,000 ms, or 30 minutes, after which the timeout runnable
     * stops the alarm.
     */
    private static final int ALARM_MAX_DURATION = 1000 * 60 * 30;
    /**
     * Passed to Alarm.getPendingIntent both when a snooze is scheduled and when it is cancelled,
     * so the two calls refer to the same pending intent.
     */
    private static final int ALARM_SNOOZE_DAY_OF_WEEK = -1;

    @Bean
    AlarmDao mAlarmDao;

    @SystemService
    AlarmManager mAlarmManager;

    @SystemService
    NotificationManager mNotificationManager;

    @SystemService
    Vibrator mVibrator;

    @Bean
    WeatherClient mWeatherClient;

    @Bean
    InitializationClient mInitializationClient;

    /**
     * Created anew by every startAlarm, which releases the one before; stopAlarm releases it.
     */
    private MediaPlayer mMediaPlayer;
    private Handler mHandler = new Handler();
    /**
     * The single pending delayed task, either the ringing timeout or the snooze pop-up; each new
     * one removes the previous one from the handler first.
     */
    private Runnable mRunnable;

    /**
     * Prints hour, minutes and AM/PM marker, e.g. 7:05 AM, for the snooze-until text.
     */
    public static DateTimeFormatter ALARM_FORMATTER = DateTimeFormat.forPattern("h:mm a");


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Started-only service; no client can bind to it.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        if (intent != null) {
            int alarmId = intent.getIntExtra(EXTRA_ALARM_ID, 0);
            // Looked up before the action is checked; it is null for a deleted alarm, and each
            // branch below handles that case.
            Alarm alarm = mAlarmDao.getById(alarmId);

            // Ringing needs a stored alarm for its ringtone and settings, so a start with an
            // unknown id does nothing.
            if (intent.getAction().equals(ACTION_START_ALARM) && alarm != null) {
                startAlarm(alarm);
            }

            if (intent.getAction().equals(ACTION_STOP_ALARM)) {
                // stopAlarm accepts null: it then skips the DAO update and the snooze cancel, but
                // still silences the alarm and leaves the foreground.
                stopAlarm(alarm);
            } else if (intent.getAction().equals(ACTION_SNOOZE_ALARM)) {
                //Cancel Sound and Animation
                stopAlarm(alarm);
                // Only an existing alarm can be rescheduled. Otherwise the sound has already
                // stopped, and a separate error notification explains why no snooze follows.
                if (alarm != null) {
                    snoozeAlarm(alarm);
                } else {
                    //TODO: Move this message to resources
                    Notification n = new NotificationCompat.Builder(this)
                            .setContentTitle("Unable to Snooze")
                            .setSubText("The specified alarm was deleted.")
                            .setSmallIcon(R.drawable.ic_stat_alarm)
                            .build();
                    mNotificationManager.notify(NOTIFICATION_ERROR_ID, n);
                }
            }
        }
        // Restart behaviour after the process is killed is left to the Service default.
        return super.onStartCommand(intent, flags, startId);
    }


    public void startAlarm(final Alarm alarm) {

        //Schedule the alarms one more time, even if it is not a repeating alarm
        List<Alarm> alarms = mAlarmDao.getAlarms();
        // Every stored alarm is scheduled again through Alarm.schedule, not just the one now
        // ringing.
        for (Alarm alarmToReset : alarms) {
            alarmToReset.schedule();
        }

        // A second alarm while one still rings silences the first player.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        mMediaPlayer = new MediaPlayer();

        try {
            mMediaPlayer.setDataSource(this, Uri.parse(alarm.ringtone_uri));
        } catch (IOException e) {
            // A ringtone that cannot be opened, e.g. a removed file, is logged and the device's
            // default alarm sound plays instead.
            MyLog.e(e);
            mMediaPlayer.reset();
            try {
                mMediaPlayer.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            } catch (IOException fallbackError) {
                MyLog.e(fallbackError);
            }
        }
        // The alarm stream plays at the device's alarm volume rather than its media volume.
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
        mMediaPlayer.setLooping(true);
        // Preparation is asynchronous; playback begins in onPrepared once the player is ready.
        mMediaPlayer.prepareAsync();
        mMediaPlayer.setOnPreparedListener(this);
        // A partial wake lock keeps the CPU running while the ringtone plays with the screen off.
        mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

        if (alarm.vibrate) {
            // Pattern {0, 1000, 1000} means no delay, vibrate 1 s, pause 1 s; repeat index 0 loops
            // it until mVibrator.cancel in stopAlarm.
            mVibrator.vibrate(new long[]{0, 1000, 1000}, 0);
        }

        //Stop an alarm after a maximum duration
        if (mRunnable != null) {
            // Removing an earlier timeout or snooze runnable leaves only one delayed task pending.
            mHandler.removeCallbacks(mRunnable);
        }
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // A timeout stops the alarm just as a user stop would, disabling a non-repeating
                // alarm, then posts a notice under its own id.
                stopAlarm(alarm);
                //TODO: Move to resources
                Notification n = new NotificationCompat.Builder(AlarmService.this)
                        .setSmallIcon(R.drawable.ic_stat_alarm)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("Alarm timed out after 30 min.")
                        .build();
                mNotificationManager.notify(NOTIFICATION_TIMEOUT_ID, n);
            }
        };

        // Fires on the handler after 1,800,000 ms unless stopAlarm or a snooze removes it first.
        mHandler.postDelayed(mRunnable, ALARM_MAX_DURATION);

        //This notification is tappable to disable the alarm
        //TODO: Move to resources
        Intent stopAlarmIntent = new Intent(ACTION_STOP_ALARM, null, this, AlarmService_.class);
        stopAlarmIntent.putExtra(EXTRA_ALARM_ID, alarm.id);
        PendingIntent stopAlarmPi = PendingIntent.getService(this, 0, stopAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_alarm)
                .setContentTitle(getString(R.string.app_name) + " Alarm")
                .setContentText("Tap to stop alarm.")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                .setContentIntent(stopAlarmPi)
                .setOngoing(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Good morning!  Tap here to stop your alarm."))
                .build();
        // The ongoing foreground notification keeps the service running while the alarm rings.
        startForeground(NOTIFICATION_ID, notification);

        //Catch up the application's background initialization
        initializeAppDataInBackground();
    }

    /**
     * Runs after stopAlarm has silenced the alarm. It arms two timers for the same moment: a
     * handler runnable that reopens the home screen on this alarm while the process lives, and an
     * RTC_WAKEUP alarm that fires the alarm's snooze pending intent and can wake the device.
     */
    private void snoozeAlarm(final Alarm alarm) {

        //If there is an existing runnable, remove it
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }

        //Prepare a runnable to display an activity after the snooze time
        mRunnable = new Runnable() {
            @Override
            public void run() {
                //Pop the alarm back on the screen
                HomeActivity_.intent(AlarmService.this)
                        .mShowAlarmWithId(alarm.id)
                        .flags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .start();
            }
        };

        // 600,000 ms later the home activity opens on this alarm; NEW_TASK is required to start an
        // activity from a service.
        mHandler.postDelayed(mRunnable, SNOOZE_DURATION);

        //Schedule it in the AlarmManger
        LocalDateTime snoozeTime = new LocalDateTime().plusMillis(SNOOZE_DURATION);
        // The snooze time is now plus 600,000 ms, e.g. 7:00:00 AM becomes 7:10:00 AM. It is
        // converted to epoch millis in the default time zone.
        Calendar cal = snoozeTime.toDateTime().toCalendar(null);
        // From KitKat on, set() may be deferred and batched, so setExact keeps the snooze on time;
        // older versions deliver set() exactly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarm.getPendingIntent(ALARM_SNOOZE_DAY_OF_WEEK));
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarm.getPendingIntent(ALARM_SNOOZE_DAY_OF_WEEK));
        }
        //This notification is tappable to disable the snooze
        //TODO: Move to resources
        Intent stopAlarmIntent = new Intent(ACTION_STOP_ALARM, null, this, AlarmService_.class);
        stopAlarmIntent.putExtra(EXTRA_ALARM_ID, alarm.id);

        // FLAG_UPDATE_CURRENT writes this alarm's id into the extras of an existing matching stop
        // PendingIntent.
        PendingIntent resultPendingIntent = PendingIntent.getService(this, 0, stopAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_alarm)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Snoozing, tap to cancel.")
                .setContentIntent(resultPendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon))
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Snoozing until " + ALARM_FORMATTER.print(snoozeTime) + ", tap to cancel"))
                .setOngoing(true)
                .build();
        // Uses the same id as the ringing notification, which it replaces. It keeps the service in
        // the foreground through the snooze.
        startForeground(NOTIFICATION_ID, notification);

        //TODO: Use a resource here
        Toast.makeText(this, "Snoozing for 10 minutes", Toast.LENGTH_LONG).show();

    }

    /**
     * Shared by the stop action, the snooze action and the ringing timeout. A non-repeating alarm
     * is disabled and saved, so it will not ring again; repeating alarms keep their state.
     */
    private void stopAlarm(Alarm alarm) {

        if (alarm != null && !alarm.repeatEnabled) {
            alarm.enabled = false;
            mAlarmDao.createOrUpdate(alarm);
        }
        // The player is released whether it plays or is still preparing, so a pending prepare
        // never starts it; the next start creates a new one.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Removes whichever delayed task is pending, either the timeout or the snooze pop-up.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        if (alarm != null) {
            // Cancels a snooze wakeup registered by snoozeAlarm, because both use the same
            // day-of-week key.
            PendingIntent pendingIntent = alarm.getPendingIntent(ALARM_SNOOZE_DAY_OF_WEEK);
            mAlarmManager.cancel(pendingIntent);
        }
        mVibrator.cancel();
        // Passing true also removes the foreground notification, whether it shows ringing or
        // snoozing.
        stopForeground(true);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Called when prepareAsync finishes; starts the looping ringtone.
        mMediaPlayer.start();
    }



    /**
     * Runs off the main thread. Weather is fetched first, then initialization data. Any exception
     * is only logged, and a failure in the weather call skips initialization.
     */
    @Background
    void initializeAppDataInBackground() {

        try {
            mWeatherClient.getCurrentConditions();
            mInitializationClient.initialize();
        } catch (Exception e) {
            MyLog.e(e);
        }
    }
}
