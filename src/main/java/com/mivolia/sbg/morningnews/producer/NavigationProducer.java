/*
 * Singleton that signals that the navigation items changed. onNavigationItemsUpdated, run on the
 * UI thread, posts a navigation event and then asks the article producer to signal too. The
 * @Produce method hands new subscribers an empty event.
 */
package com.mivolia.sbg.morningnews.producer;

import com.mivolia.sbg.morningnews.bean.MyBus;
import com.squareup.otto.Produce;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean(scope = EBean.Scope.Singleton)
public class NavigationProducer {


	@Bean
	MyBus mBus;
	@Bean
	ArticleEventProducer mArticleEventProducer;

	@AfterInject
	void init() {
		mBus.register(this);
	}

	@UiThread
	public void onNavigationItemsUpdated() {
		mBus.post(produceEvent());
		// A navigation change also triggers an article update, so article subscribers refresh
		// along with the navigation ones.
		mArticleEventProducer.onArticlesUpdated();
	}

	@Produce
	public NavigationUpdatedEvent produceEvent() {
		return new NavigationUpdatedEvent();
	}

	public class NavigationUpdatedEvent {

	}
}
