/*
 * Robolectric tests that drive the generated AlarmService_ with intents and check what it leaves
 * behind: the player, vibration, notifications, toasts and alarm manager entries. Alarms are saved
 * through AlarmDao_, a ring begins with a "start" command, and later commands such as "snooze" or
 * the ringing notification's own intent go to the same service controller. Time moves on by idling
 * the main looper for a set duration. The private media player is read by reflection.
 */
package com.mivolia.sbg.morningnews;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.mivolia.sbg.morningnews.activity.HomeActivity_;
import com.mivolia.sbg.morningnews.dao.AlarmDao_;
import com.mivolia.sbg.morningnews.dao.NavigationDao_;
import com.mivolia.sbg.morningnews.fragment.WakeUpDialogFragment;
import com.mivolia.sbg.morningnews.model.Alarm;
import com.mivolia.sbg.morningnews.service.AlarmService;
import com.mivolia.sbg.morningnews.service.AlarmService_;

import org.joda.time.LocalTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J20 the alarm ringing, snoozed and stopped; J21 boot.
 */
public class AlarmRingTest extends AppTestCase {

    private static final String RINGTONE = "content://media/internal/audio/media/5";

    /**
     * Saves an enabled alarm at 6:30 with the shared ringtone. A repeating one rings on days 1 to
     * 5, which the boot test sees as slots 1 to 5. The instance is returned so that tests can use
     * its id in commands and lookups.
     */
    private static Alarm saveAlarm(boolean repeat, boolean vibrate) {
        Alarm alarm = new Alarm();
        alarm.enabled = true;
        alarm.alarmTime = new LocalTime(6, 30);
        alarm.ringtone_uri = RINGTONE;
        alarm.vibrate = vibrate;
        alarm.repeatEnabled = repeat;
        if (repeat) {
            alarm.repeatDaySet = new HashSet<Integer>(Arrays.asList(1, 2, 3, 4, 5));
        }
        AlarmDao_.getInstance_(RuntimeEnvironment.getApplication()).createOrUpdate(alarm);
        return alarm;
    }

    /**
     * Each command names its alarm only by the "alarm_id" extra; the intent carries no data URI.
     */
    private static Intent command(String action, int alarmId) {
        return new Intent(action, null, RuntimeEnvironment.getApplication(), AlarmService_.class).putExtra("alarm_id", alarmId);
    }

    /**
     * Each command is delivered with flags 0 and start id 1. The controller is returned so that
     * more commands can follow on the same service.
     */
    private static ServiceController<AlarmService_> run(ServiceController<AlarmService_> service, Intent command) {
        service.withIntent(command).startCommand(0, 1);
        return service;
    }

    /**
     * Starts the service ringing the alarm, whose ringtone the device can play (three hours long,
     * so the looping player has no event within the test's half hour).
     */
    private static ServiceController<AlarmService_> ring(Alarm alarm) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(3 * 3600000, 0));
        ServiceController<AlarmService_> service = run(Robolectric.buildService(AlarmService_.class).create(), command("start", alarm.id));
        idleMain();
        return service;
    }

    /**
     * Reads the service's private player field again on each call, so after a second ring it
     * returns whatever player the service holds at that point.
     */
    private static MediaPlayer player(AlarmService service) throws Exception {
        Field field = AlarmService.class.getDeclaredField("mMediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(service);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void alarmOpensHomeWithTheWakeUpDialogThatStartsTheService() throws Exception {
        Alarm alarm = saveAlarm(false, false);
        // Slot 0 is the one-off alarm's entry, as the boot test's "0/" slot shows. The intent
        // saved in this pending intent is what firing the alarm would deliver.
        PendingIntent scheduled = alarm.getPendingIntent(0);
        Intent ring = shadowOf(scheduled).getSavedIntent();

        // Opening home with that intent shows the wake-up dialog under the tag "alarm" and sends
        // "start" to the service, without starting any other activity.
        HomeActivity_ home = launch(HomeActivity_.class, ring);
        WakeUpDialogFragment dialog = (WakeUpDialogFragment) home.getSupportFragmentManager().findFragmentByTag("alarm");
        assertNotNull(dialog);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("start", start.getAction());
        assertEquals(alarm.id, start.getIntExtra("alarm_id", 0));

        // Tapping snooze in the dialog sends "snooze" for the same alarm to the service.
        dialog.getView().findViewById(R.id.fdb_snooze).performClick();
        Intent snooze = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("snooze", snooze.getAction());
        assertEquals(alarm.id, snooze.getIntExtra("alarm_id", 0));
    }

    @Test
    public void serviceRingsThenTimesOutAfterThirtyMinutes() throws Exception {
        Alarm alarm = saveAlarm(true, true);
        ServiceController<AlarmService_> service = ring(alarm);

        // This is the repeating alarm saved with vibration on: the player loops on the alarm
        // stream while the vibrator runs.
        MediaPlayer player = player(service.get());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(AudioManager.STREAM_ALARM, shadowOf(player).getTheAudioStreamType());
        assertTrue(shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        Notification ringing = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Tap to stop alarm.", shadowOf(ringing).getContentText().toString());
        waitFor(() -> NavigationDao_.getInstance_(RuntimeEnvironment.getApplication()).getDrawerItems().size() == 7);

        // Thirty minutes on the main looper bring the timeout. The player stops, notification 603
        // reports it, and the repeating alarm stays enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertFalse(player.isPlaying());
        assertEquals("Alarm timed out after 30 min.", shadowOf(shadowOf(notifications()).getNotification(603)).getContentText().toString());
        assertTrue(AlarmDao_.getInstance_(RuntimeEnvironment.getApplication()).getById(alarm.id).enabled);
    }

    @Test
    public void snoozeSilencesAndRingsAgainInTenMinutes() throws Exception {
        Alarm alarm = saveAlarm(true, false);
        ServiceController<AlarmService_> service = ring(alarm);
        // Taken before the snooze, so that the scheduled time can be checked against ten minutes
        // from here.
        long before = System.currentTimeMillis();
        MediaPlayer player = player(service.get());

        run(service, command("snooze", alarm.id));

        assertFalse(player.isPlaying());
        assertEquals("Snoozing for 10 minutes", ShadowToast.getTextOfLatestToast());
        assertEquals("Snoozing, tap to cancel.", shadowOf(shadowOf(service.get()).getLastForegroundNotification()).getContentText().toString());
        boolean snoozeScheduled = false;
        // The snooze entry is the one whose data URI has "-1" as its second path segment. Its
        // trigger must fall within 5 seconds of 600000 ms, ten minutes, after the start. If
        // several entries match, the last one decides.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf((android.app.AlarmManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(scheduled.operation).getSavedIntent().getData().getPathSegments().get(1).equals("-1")) {
                snoozeScheduled = Math.abs(scheduled.triggerAtTime - before - 600000) < 5000;
            }
        }
        assertTrue(snoozeScheduled);
        // Ten more minutes fire the snooze, which opens home with mShowAlarmWithId set to the
        // snoozed alarm's id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Intent again = nextStarted(HomeActivity_.class);
        assertEquals(alarm.id, again.getIntExtra("mShowAlarmWithId", 0));
    }

    @Test
    public void stopDisablesAOneOffAlarmAndKeepsARepeatingOne() throws Exception {
        Alarm once = saveAlarm(false, false);
        Alarm weekdays = saveAlarm(true, false);
        // Each is stopped by a tap on its ringing notification, the one-off ringing second.
        ServiceController<AlarmService_> service = ring(weekdays);
        // The content intent of the ringing notification goes straight back to the service as the
        // stop command.
        run(service, shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent());
        service = ring(once);
        run(service, shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent());

        // Stopping turns the one-off alarm off but leaves the repeating one enabled.
        assertFalse(AlarmDao_.getInstance_(RuntimeEnvironment.getApplication()).getById(once.id).enabled);
        assertTrue(AlarmDao_.getInstance_(RuntimeEnvironment.getApplication()).getById(weekdays.id).enabled);
    }

    @Test
    public void aNewRingSilencesTheLast() throws Exception {
        Alarm first = saveAlarm(true, false);
        Alarm second = saveAlarm(true, false);
        // Both alarms ring on one service. The first player has stopped, while the field now holds
        // a different player that is playing.
        ServiceController<AlarmService_> service = ring(first);
        MediaPlayer firstPlayer = player(service.get());
        run(service, command("start", second.id));
        idleMain();
        assertFalse(firstPlayer.isPlaying());
        assertTrue(player(service.get()).isPlaying());
    }

    @Test
    public void aRingtoneThatCannotBeOpenedRingsTheDefaultAlarmSound() throws Exception {
        Alarm alarm = saveAlarm(false, false);
        // The alarm is saved again with a URI the shadow player fails to open with an IOException,
        // while the default alarm sound is given playable media info. The ring still plays,
        // through that default.
        alarm.ringtone_uri = "content://media/internal/audio/media/404";
        AlarmDao_.getInstance_(RuntimeEnvironment.getApplication()).createOrUpdate(alarm);
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(alarm.ringtone_uri)),
                new IOException("removed"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(3 * 3600000, 0));
        assertTrue(player(ring(alarm).get()).isPlaying());
    }

    @Test
    public void snoozingADeletedAlarmTellsSo() {
        // No alarm is saved or rung in this test, so id 404 names nothing the service can snooze.
        ServiceController<AlarmService_> service = Robolectric.buildService(AlarmService_.class).create();
        run(service, command("snooze", 404));
        Notification notice = shadowOf(notifications()).getNotification(602);
        assertEquals("Unable to Snooze", shadowOf(notice).getContentTitle().toString());
    }

    @Test
    public void bootSchedulesEveryStoredAlarmAgain() {
        Alarm once = saveAlarm(false, false);
        Alarm weekdays = saveAlarm(true, false);
        // Saving the alarms may already have scheduled them, so every entry is cancelled. Only the
        // boot broadcast can then account for the slots checked below.
        android.app.AlarmManager alarmManager = (android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarmManager).getScheduledAlarms()) {
            alarmManager.cancel(scheduled.operation);
        }
        assertEquals(0, AlarmTest.scheduledSlots().size());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idleMain();

        // The one-off alarm gets slot 0 and the weekday alarm gets one slot for each of days 1 to
        // 5, in this order.
        assertEquals(Arrays.asList("0/" + once.id, "1/" + weekdays.id, "2/" + weekdays.id, "3/" + weekdays.id,
                "4/" + weekdays.id, "5/" + weekdays.id), AlarmTest.scheduledSlots());
    }
}
