/*
 * Tests the Alarm model's scheduling rules and AlarmDao's choice of the next alarm, without
 * running any service. Day numbers follow Joda-Time's getDayOfWeek, 1 for Monday to 7 for Sunday,
 * as the "Mon, Wed" result for days 1 and 3 confirms.
 */
package com.mivolia.sbg.morningnews;

import com.mivolia.sbg.morningnews.dao.AlarmDao;
import com.mivolia.sbg.morningnews.dao.AlarmDao_;
import com.mivolia.sbg.morningnews.model.Alarm;

import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * When alarms ring next, how they sort, how repeats read, and which one is next.
 */
public class AlarmRulesTest extends AppTestCase {

    /**
     * Friday 10:00.
     */
    private static final LocalDateTime FRIDAY_TEN = new LocalDateTime(2026, 12, 18, 10, 0);

    /**
     * A non-empty day list turns repeat on; with no days given, repeat is off and the day set is
     * empty.
     */
    private static Alarm alarm(boolean enabled, int hour, Integer... repeatDays) {
        Alarm alarm = new Alarm();
        alarm.enabled = enabled;
        alarm.alarmTime = new LocalTime(hour, 0);
        alarm.repeatEnabled = repeatDays.length > 0;
        alarm.repeatDaySet = new HashSet<Integer>(Arrays.asList(repeatDays));
        return alarm;
    }

    @Test
    public void daysUntilTheNextRing() {
        // From Friday 10:00, a one-off alarm at 11:00 is still today (0), and one at 9:00 has
        // passed, so it rings tomorrow (1). Monday or Wednesday at 9 means Monday, 3 days on.
        // Friday at 11 is today, while Friday at 9 is next Friday (7).
        assertEquals(0, (int) alarm(true, 11).daysUntilNextRepeat(FRIDAY_TEN));
        assertEquals(1, (int) alarm(true, 9).daysUntilNextRepeat(FRIDAY_TEN));
        assertEquals(3, (int) alarm(true, 9, 1, 3).daysUntilNextRepeat(FRIDAY_TEN));
        assertEquals(0, (int) alarm(true, 11, 5).daysUntilNextRepeat(FRIDAY_TEN));
        assertEquals(7, (int) alarm(true, 9, 5).daysUntilNextRepeat(FRIDAY_TEN));
        // Repeat on with no days at all gives 8, more than any real gap of at most 7.
        Alarm noDays = alarm(true, 9);
        noDays.repeatEnabled = true;
        assertEquals(8, (int) noDays.daysUntilNextRepeat(FRIDAY_TEN));
    }

    @Test
    public void upcomingOrderPutsEnabledFirstThenSoonerDaysThenEarlierTimes() {
        LocalDateTime now = new LocalDateTime();
        int today = now.getDayOfWeek();
        // today % 7 + 1 is tomorrow, and (today + 1) % 7 + 1 is the day after, wrapping from 7 to
        // 1. On a Saturday (6) they give 7 and 1.
        int inTwoDays = (today + 1) % 7 + 1;
        Alarm off = alarm(false, 5);
        Alarm later = alarm(true, 6, inTwoDays);
        Alarm early = alarm(true, 0, today % 7 + 1);
        Alarm late = alarm(true, 23, today % 7 + 1);
        Alarm noDays = alarm(true, 1, 1);
        // Repeat stays on while the day set is emptied, so this alarm comes after those with real
        // days but before the disabled one.
        noDays.repeatDaySet.clear();
        List<Alarm> alarms = new ArrayList<Alarm>(Arrays.asList(off, noDays, later, late, early));
        Collections.sort(alarms, new Alarm.UpcomingAlarmComparator());
        assertEquals(Arrays.asList(early, late, later, noDays, off), alarms);
    }

    @Test
    public void repeatReadsAsDaysOrEveryDay() {
        assertEquals("", alarm(true, 7).getRepeatString());
        assertEquals("Mon, Wed", alarm(true, 7, 1, 3).getRepeatString());
        assertEquals("Every day", alarm(true, 7, 1, 2, 3, 4, 5, 6, 7).getRepeatString());
    }

    @Test
    public void nextSetAlarmIsTheFirstEnabledOne() {
        AlarmDao dao = AlarmDao_.getInstance_(RuntimeEnvironment.getApplication());
        dao.createOrUpdate(alarm(false, 5));
        // With only a disabled alarm stored, there is no next alarm.
        assertNull(dao.getNextSetAlarm());
        Alarm set = alarm(true, 6, 1, 2, 3, 4, 5, 6, 7);
        dao.createOrUpdate(set);
        assertEquals(set.id, dao.getNextSetAlarm().id);
    }
}
