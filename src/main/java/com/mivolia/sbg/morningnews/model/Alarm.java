/*
 * Stores an alarm and turns it into system alarms that open the home screen with the alarm's id.
 * schedule() reads enabled, repeatEnabled, repeatDaySet and alarmTime. It sets or cancels one
 * PendingIntent per weekday plus one for a non-repeating alarm. getPendingIntent() tells these
 * apart by a URI built from the day and the id. daysUntilNextRepeat() feeds
 * UpcomingAlarmComparator, which orders alarms for display.
 */
package com.mivolia.sbg.morningnews.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.mivolia.sbg.morningnews.MorningNewsApplication;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.activity.HomeActivity_;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Alarm {
	@DatabaseField(generatedId = true, columnName="_id")
	public int id;

	@DatabaseField
	public boolean enabled;
	/**
	 * Stored as a serialized object; a new Alarm starts with the time at which it was constructed.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.SERIALIZABLE)
	public LocalTime alarmTime = new LocalTime();
	@DatabaseField
	public String label;
	/**
	 * Holds Joda day-of-week numbers, Monday 1 to Sunday 7, the same range schedule() loops over.
	 */
	@DatabaseField(canBeNull = false, dataType = DataType.SERIALIZABLE)
	public HashSet<Integer> repeatDaySet = new HashSet<Integer>();
	@DatabaseField
	public boolean repeatEnabled;
	@DatabaseField
	public String ringtone_uri;
	@DatabaseField
	public boolean vibrate;

	/**
	 * Not a database column; every instance, including those built when rows are loaded, looks the
	 * service up from the application context.
	 */
	private final AlarmManager mAlarmManager =
			(AlarmManager)MorningNewsApplication.getContext().getSystemService(Context.ALARM_SERVICE);

	/**
	 * Enabled alarms sort first: an enabled alarm gets -1 and a disabled one gets 1, so a mixed
	 * pair gives -2 or 2. Within the same state, fewer days until the next ring wins, then the
	 * earlier time of day. A single `now` is shared so that both sides are judged at the same
	 * instant.
	 */
	public static class UpcomingAlarmComparator implements Comparator<Alarm> {
		@Override
		public int compare(Alarm lhs, Alarm rhs) {
			int diff = 0;
			if (lhs.enabled != rhs.enabled) {
				int lhsAdj = 1, rhsAdj = 1;
				if (lhs.enabled)
					lhsAdj -= 2;
				if (rhs.enabled)
					rhsAdj -= 2;
				diff = lhsAdj - rhsAdj;
			} else {
				LocalDateTime now = new LocalDateTime();
				if (lhs.daysUntilNextRepeat(now) != rhs.daysUntilNextRepeat(now))
					diff = lhs.daysUntilNextRepeat(now) - rhs.daysUntilNextRepeat(now);
				else
					diff = lhs.alarmTime.getMillisOfDay() - rhs.alarmTime.getMillisOfDay();
			}
			return diff;
		}

	}

	/**
	 * Returns an empty string when repeat is off and "Every day" when all seven days are chosen.
	 * Otherwise it moves one date to each chosen weekday and prints the short day name with
	 * pattern "E" (e.g. "Mon, Wed"), in the set's iteration order.
	 */
	public String getRepeatString() {
		String repeatString = new String();
		if (repeatEnabled) {
			if (repeatDaySet.size() == 7) {
				repeatString = "Every day";
			} else {
				Iterator<Integer> i = repeatDaySet.iterator();
				LocalDateTime date = new LocalDateTime();
				StringBuilder repeatSb = new StringBuilder();
				DateTimeFormatter fmt = DateTimeFormat.forPattern("E");
				while (i.hasNext()) {
					date = date.withDayOfWeek(i.next());
					repeatSb.append(fmt.print(date));
					if (i.hasNext())
						repeatSb.append(", ");
				}
				repeatString = repeatSb.toString();
			}
		}
		return repeatString;
	}

	public void schedule() {
		// Each weekday is placed in the current week at alarmTime and moved a week ahead if that
		// moment has passed. Example: on Wednesday at 10:00, a Monday 07:00 alarm lands on this
		// week's Monday, which is past, so next Monday is used. Days that should not ring have
		// their intent cancelled, so turning repeat off or removing a day clears the old system
		// alarms.
		for (int dayOfWeek = DateTimeConstants.MONDAY; dayOfWeek <= DateTimeConstants.SUNDAY; dayOfWeek++) {
			LocalDate day = new LocalDate();
			day = day.withDayOfWeek(dayOfWeek);
			if (new DateTime().isAfter(day.toDateTime(alarmTime)))
				day = day.withFieldAdded(DurationFieldType.weeks(), 1);
			Calendar cal = day.toDateTime(alarmTime).toCalendar(null);
			PendingIntent alarmIntent = getPendingIntent(dayOfWeek);
			if (enabled && repeatEnabled && repeatDaySet.contains(dayOfWeek)) {
				// From KitKat on, set() may be delivered inexactly, so setExact() keeps the ring
				// on time.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
							alarmIntent);
				else
					mAlarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
			} else {
				mAlarmManager.cancel(alarmIntent);
			}
		}

		// Slot 0 is kept for the non-repeating alarm; it is cancelled whenever the alarm is
		// disabled or repeating, so each call leaves only the intents that match the current
		// settings.
		PendingIntent alarmIntent = getPendingIntent(0);
		if (enabled && !repeatEnabled) {
			LocalDate day = new LocalDate();
			// A time equal to now is not "after", so it stays today; only a time already passed
			// moves to tomorrow.
			if (new LocalTime().isAfter(alarmTime))
				day = day.withFieldAdded(DurationFieldType.days(), 1);
			Calendar cal = day.toDateTime(alarmTime).toCalendar(null);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
			else
				mAlarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
		} else {
			mAlarmManager.cancel(alarmIntent);
		}
	}

	/**
	 * The data URI differs by day and id, for example ".../alarm/3/12". Intents that differ in
	 * data are not equal, so each day and alarm gets its own PendingIntent even though the request
	 * code is always 0. FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
	 */
	public PendingIntent getPendingIntent(int dayOfWeek) {
		Context context = MorningNewsApplication.getContext();
		Intent intent = HomeActivity_.intent(context).mShowAlarmWithId(id).get();
		Uri uri = Uri.parse("morningnews://" + context.getString(R.string.provider)
				+ "/alarm/" + dayOfWeek + "/" + id);
		intent.setData(uri);
		intent.addFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Returns 8, later than any alarm that rings, when repeat is on with no days chosen: such an
	 * alarm never rings.
	 */
	public Integer daysUntilNextRepeat(LocalDateTime now) {
		Integer daysAway = 8;
		if (!repeatEnabled) {
			// A one-off alarm is 0 days away if its time today has not passed (an equal time
			// counts as not passed), else 1.
			daysAway = (alarmTime.isBefore(now.toLocalTime())) ? 1 : 0;
		} else {
			int nowDay = now.dayOfWeek().get();
			ArrayList<Integer> list = new ArrayList<Integer>(repeatDaySet);
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					// Days ahead in 0..6, e.g. Monday(1) from Friday(5): (1+7-5)%7 = 3; today with its time passed is 7.
					int newDate = (list.get(i) + 7 - nowDay) % 7;
					if (newDate == 0 && alarmTime.isBefore(now.toLocalTime()))
						newDate = 7;
					list.set(i, newDate);
				}
				// After mapping each day to its distance, the smallest one after sorting is the
				// next ring.
				Collections.sort(list);
				daysAway = list.get(0);
			}
		}
		return daysAway;
	}
}
