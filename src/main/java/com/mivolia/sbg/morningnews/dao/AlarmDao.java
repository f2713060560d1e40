/*
 * Reads and writes alarms and keeps their scheduling in step with the table. Each write saves the
 * row, then schedules the alarm or schedules it disabled, then announces the change through the
 * alarm event producer. Errors are logged and swallowed, so callers get an empty list or null
 * instead of an exception.
 */
package com.mivolia.sbg.morningnews.dao;

import android.util.Log;

import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.database.DatabaseHelper;
import com.mivolia.sbg.morningnews.model.Alarm;
import com.mivolia.sbg.morningnews.producer.AlarmEventProducer;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;

@EBean
public class AlarmDao {
    @OrmLiteDao(helper = DatabaseHelper.class, model = Alarm.class)
    Dao<Alarm, Integer> mDao;

    @Bean
    AlarmEventProducer mAlarmEventProducer;

    public List<Alarm> getAlarms() {
        QueryBuilder<Alarm, Integer> qb = mDao.queryBuilder();
        // The rows are sorted ascending by alarmTime in SQL. If the query fails, the empty list
        // created below is returned.
        qb.orderBy("alarmTime", true);

        List<Alarm> alarms = new ArrayList<Alarm>();

        try {
            alarms = qb.query();
        } catch (Exception e) {
            MyLog.e(e);
        }

        return alarms;
    }

    /**
     * Order matters: the row is saved before scheduling. If saving throws, neither scheduling nor
     * the update event happens.
     */
    public void createOrUpdate(Alarm alarm) {
        try {
            mDao.createOrUpdate(alarm);
            alarm.schedule();
            mAlarmEventProducer.onAlarmsUpdated();
        } catch (Exception e) {
            Log.e("MorningNews", Log.getStackTraceString(e));
        }
    }

    public Alarm getById(int id) {
        Alarm alarm = null;

        try {
            alarm = mDao.queryForId(id);
        } catch (SQLException e) {
            Log.e("MorningNews", Log.getStackTraceString(e));
        }

        return alarm;
    }

    /**
     * The alarm is disabled and scheduled before the delete, so that step runs even if the delete
     * then fails. The update event is sent only after a successful delete, and the passed object
     * stays disabled either way.
     */
    public void delete(Alarm alarm) {
        alarm.enabled = false;
        alarm.schedule();
        try {
            mDao.delete(alarm);
            mAlarmEventProducer.onAlarmsUpdated();
        } catch (Exception e) {
            Log.e("MorningNews", Log.getStackTraceString(e));
        }
    }

    public Alarm getNextSetAlarm() {
        List<Alarm> alarms = getAlarms();
        Collections.sort(alarms, new Alarm.UpcomingAlarmComparator());

        Alarm alarm = null;
        // Only the first alarm in upcoming-comparator order is considered; the result is null when
        // the list is empty or that alarm is disabled.
        if (alarms.size() > 0 && alarms.get(0).enabled) {
            alarm = alarms.get(0);
        }

        return alarm;
    }

}
