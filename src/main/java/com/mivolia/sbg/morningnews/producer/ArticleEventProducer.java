/*
 * Singleton that registers with the app bus and signals that the article list changed.
 * onArticlesUpdated logs and posts an empty event on the UI thread, and the Otto @Produce method
 * gives each new subscriber one such event when it registers.
 */
package com.mivolia.sbg.morningnews.producer;

import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.bean.MyBus;
import com.squareup.otto.Produce;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean(scope = EBean.Scope.Singleton)
public class ArticleEventProducer {


	@Bean
	MyBus mBus;

	@AfterInject
	void init() {
		mBus.register(this);
	}

	@UiThread
	public void onArticlesUpdated() {
		MyLog.d("onArticlesUpdated");
		mBus.post(produceEvent());
	}

	@Produce
	public ArticlesUpdatedEvent produceEvent() {
		return new ArticlesUpdatedEvent();
	}

	/**
	 * Carries no data; subscribers just react to its arrival.
	 */
	public class ArticlesUpdatedEvent {

	}

}
