/*
 * Re-arms alarms when a broadcast arrives: it loads the alarms from the injected AlarmDao, calls
 * schedule on each in turn, then logs. The intent's action is not inspected, so any broadcast
 * routed to this receiver triggers the full reschedule.
 */
package com.mivolia.sbg.morningnews.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.dao.AlarmDao;
import com.mivolia.sbg.morningnews.model.Alarm;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EReceiver;

@EReceiver
public class StartUpBootReceiver extends BroadcastReceiver {

	@Bean AlarmDao mAlarmDao; 

    @Override
    public void onReceive(Context context, Intent intent) {
		List<Alarm> alarms = mAlarmDao.getAlarms();
		for (Alarm alarm : alarms) {
			alarm.schedule();
		}
		MyLog.d("Reset alarms after boot");
    }
}
