/*
 * Singleton that registers with the app bus and signals that alarms changed. onAlarmsUpdated posts
 * an empty event on the UI thread, and the Otto @Produce method gives each new subscriber one such
 * event when it registers.
 */
package com.mivolia.sbg.morningnews.producer;

import com.mivolia.sbg.morningnews.bean.MyBus;
import com.squareup.otto.Produce;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean(scope = EBean.Scope.Singleton)
public class AlarmEventProducer {


	@Bean
	MyBus mBus;


	@AfterInject
	void init() {
		mBus.register(this);
	}

	@UiThread
	public void onAlarmsUpdated() {
		mBus.post(produceEvent());
	}

	@Produce
	public AlarmsUpdatedEvent produceEvent() {
		return new AlarmsUpdatedEvent();
	}

	/**
	 * Carries no data; the arrival of the event is the whole signal.
	 */
	public class AlarmsUpdatedEvent {

	}

}
