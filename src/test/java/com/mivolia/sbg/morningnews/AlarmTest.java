/*
 * Drives the alarms screen as a user would and, after each step, checks both the stored alarm and
 * what is scheduled with the system alarm service. One test adds an alarm through the keypad time
 * picker. It then edits the alarm's time, label, repeat days, vibrate, ringtone and on/off switch
 * from its list row, and finally deletes it. The other test adds an alarm from the menu and reads
 * it back on Home. The helpers do four jobs: reduce the shadow AlarmManager's pending intents to
 * sorted "slot/id" strings, read the first alarm from the DAO, tap the picker's keys, and build a
 * fresh view for the single list item once the list holds it.
 */
package com.mivolia.sbg.morningnews;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.doomonafireball.betterpickers.timepicker.TimePickerDialogFragment;
import com.mivolia.sbg.morningnews.activity.AlarmManagementActivity_;
import com.mivolia.sbg.morningnews.activity.HomeActivity_;
import com.mivolia.sbg.morningnews.dao.AlarmDao_;
import com.mivolia.sbg.morningnews.model.Alarm;

import org.joda.time.LocalTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J19 the alarms screen.
 */
public class AlarmTest extends AppTestCase {

    /**
     * The slots scheduled with AlarmManager, as "slot/alarm id" from the intents' data.
     */
    static List<String> scheduledSlots() {
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<String> slots = new ArrayList<String>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // Each pending intent's data path needs at least three segments: segment 1 is the slot
            // and segment 2 the alarm id, so alarm 5 scheduled in slot 3 reads "3/5".
            List<String> path = shadowOf(alarm.operation).getSavedIntent().getData().getPathSegments();
            slots.add(path.get(1) + "/" + path.get(2));
        }
        // Sorting makes the assertions independent of the order in which the app scheduled; for
        // single-digit slots "1/5" sorts before "2/5".
        Collections.sort(slots);
        return slots;
    }

    private static Alarm stored() {
        List<Alarm> alarms = AlarmDao_.getInstance_(RuntimeEnvironment.getApplication()).getAlarms();
        // Returns null when nothing is stored; the tests create at most one alarm, so the first is
        // the one under test.
        return alarms.isEmpty() ? null : alarms.get(0);
    }

    /**
     * Types a time on the picker's keypad (digits, then AM or PM) and presses Set.
     */
    private static void pickTime(AlarmManagementActivity_ activity, String digits, boolean pm) {
        // Runs pending main-thread work so the picker dialog fragment is attached before the
        // fragment manager is searched.
        idleMain();
        Fragment picker = null;
        // Keeps the last TimePickerDialogFragment found; if none is shown, picker stays null and
        // the keypad lookup throws.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TimePickerDialogFragment) {
                picker = fragment;
            }
        }
        View keypad = picker.getView();
        int[] rows = {com.doomonafireball.betterpickers.R.id.first, com.doomonafireball.betterpickers.R.id.second,
                com.doomonafireball.betterpickers.R.id.third};
        int[] keys = {com.doomonafireball.betterpickers.R.id.key_left, com.doomonafireball.betterpickers.R.id.key_middle,
                com.doomonafireball.betterpickers.R.id.key_right};
        for (char digit : digits.toCharArray()) {
            int value = digit - '0';
            // Digits 1 to 9 sit three per row in rows first to third, and 0 is the middle key of
            // the fourth row. For "730", 7 gives row (7-1)/3 = 2, the third, and key (7-1)%3 = 0,
            // the left; 3 gives the first row's right key; 0 gives the fourth row's middle key.
            View row = keypad.findViewById(value == 0 ? com.doomonafireball.betterpickers.R.id.fourth : rows[(value - 1) / 3]);
            row.findViewById(value == 0 ? keys[1] : keys[(value - 1) % 3]).performClick();
        }
        // After the digits, the fourth row's left key is taken as AM and its right key as PM.
        keypad.findViewById(com.doomonafireball.betterpickers.R.id.fourth).findViewById(pm ? keys[2] : keys[0]).performClick();
        keypad.findViewById(com.doomonafireball.betterpickers.R.id.set_button).performClick();
    }

    private static View row(AlarmManagementActivity_ activity) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The list fills from background work, so the row is built only once the list holds
        // exactly one alarm; a null convertView makes the adapter bind a new view to the current
        // item.
        waitFor(() -> list.getCount() == 1);
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void alarmsAreAddedEditedScheduledAndDeleted() {
        AlarmManagementActivity_ activity = launch(AlarmManagementActivity_.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());

        activity.findViewById(R.id.add_alarm_button).performClick();
        pickTime(activity, "730", false);
        // Storing and scheduling both finish off the main thread, so the test waits until both
        // have happened.
        waitFor(() -> stored() != null && !scheduledSlots().isEmpty());
        Alarm alarm = stored();
        assertTrue(alarm.enabled);
        assertEquals(new LocalTime(7, 30), alarm.alarmTime);
        assertEquals(String.valueOf(RingtoneManager.getValidRingtoneUri(activity)), alarm.ringtone_uri);
        // With repeat off, the alarm is scheduled once, in slot 0.
        assertEquals(Arrays.asList("0/" + alarm.id), scheduledSlots());
        View row = row(activity);
        assertEquals("7:30", ((TextView) row.findViewById(R.id.alarm_time_textview)).getText().toString());

        row.findViewById(R.id.alarm_time_textview).performClick();
        // "815" with PM should become 20:15, replacing 7:30.
        pickTime(activity, "815", true);
        waitFor(() -> new LocalTime(20, 15).equals(stored().alarmTime));

        // A new row view is built so it binds the alarm as now stored rather than the state the
        // earlier view was bound to.
        row = row(activity);
        row.findViewById(R.id.alarm_label_textview).performClick();
        // The label dialog is the latest AlertDialog shown; its custom area holds the text field
        // as its first child.
        AlertDialog labelDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) labelDialog.findViewById(android.R.id.custom)).getChildAt(0)).setText("Work");
        labelDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMain();
        assertEquals("Work", stored().label);

        // Tapping the row expands its detail section before the controls below are used.
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.alarm_detail_container).getVisibility());
        ((CompoundButton) row.findViewById(R.id.alarm_repeat_checkbox)).setChecked(true);
        // Checking repeat stores all seven days and replaces the slot 0 schedule with one per day,
        // slots 1 to 7.
        assertTrue(stored().repeatEnabled);
        assertEquals(7, stored().repeatDaySet.size());
        assertEquals(Arrays.asList("1/" + alarm.id, "2/" + alarm.id, "3/" + alarm.id, "4/" + alarm.id,
                "5/" + alarm.id, "6/" + alarm.id, "7/" + alarm.id), scheduledSlots());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The row is rebuilt only after the adapter's item reflects repeat, so the day toggles
        // bind to a repeating alarm.
        waitFor(() -> ((Alarm) list.getAdapter().getItem(0)).repeatEnabled);
        row = row(activity);
        ((ViewGroup) row.findViewById(R.id.alarm_repeat_container)).getChildAt(0).performClick();
        // Tapping the first day toggle removes day 1, leaving six days stored and six scheduled.
        assertFalse(stored().repeatDaySet.contains(1));
        assertEquals(6, scheduledSlots().size());

        ((CompoundButton) row.findViewById(R.id.alarm_vibrate_checkbox)).setChecked(true);
        assertTrue(stored().vibrate);

        row.findViewById(R.id.alarm_ringtone_button).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        // The picker is asked not to offer a silent choice; the extra's default here is true, so
        // reading false proves it was set.
        assertFalse(picker.intent.getBooleanExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true));
        Uri chosen = Uri.parse("content://media/internal/audio/media/9");
        // Hands the activity a result as if the user had chosen the given ringtone in the picker.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
        assertEquals(chosen.toString(), stored().ringtone_uri);

        ((CompoundButton) row.findViewById(R.id.alarm_toggle)).setChecked(false);
        assertFalse(stored().enabled);
        // Switching the alarm off cancels every scheduled slot; switching it back on restores the
        // six remaining repeat days, not the original seven.
        assertEquals(0, scheduledSlots().size());
        ((CompoundButton) row.findViewById(R.id.alarm_toggle)).setChecked(true);
        assertEquals(6, scheduledSlots().size());

        row.findViewById(R.id.alarm_delete_button).performClick();
        // Deleting asks for confirmation first; pressing the positive button removes the alarm
        // from storage and from the schedule.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMain();
        assertEquals(null, stored());
        assertEquals(0, scheduledSlots().size());
        // The list empties asynchronously after the delete.
        waitFor(() -> list.getCount() == 0);
    }

    @Test
    public void menuAddsAnAlarmThatHomeShowsAsNext() {
        // Without this, Home would start the tutorial on a first launch.
        prefs().showTutorial().put(false);
        AlarmManagementActivity_ activity = launch(AlarmManagementActivity_.class);
        shadowOf(activity).clickMenuItem(R.id.action_add_alarm);
        pickTime(activity, "645", false);
        waitFor(() -> stored() != null);

        HomeActivity_ home = launch(HomeActivity_.class);
        // Home shows the set-alarm view once it has loaded the stored alarm; the time and the
        // meridian go in separate text views.
        waitFor(() -> home.findViewById(R.id.home_alarm_set_view).getVisibility() == View.VISIBLE);
        assertEquals("6:45", ((TextView) home.findViewById(R.id.home_alarm_textview)).getText().toString());
        assertEquals("AM", ((TextView) home.findViewById(R.id.home_alarm_meridian_textview)).getText().toString());
    }
}
