/*
 * Refreshes the stored articles for one navigation section. It fetches them from the news service,
 * passes them with the section id to the DAO, and only then signals listeners through the event
 * producer.
 */
package com.mivolia.sbg.morningnews.rest;

import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.dao.ArticleDao;
import com.mivolia.sbg.morningnews.model.Article;
import com.mivolia.sbg.morningnews.producer.ArticleEventProducer;

import java.util.Collection;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class ArticleClient {
	
	@Bean HelloClient mHelloClient;
	@Bean ArticleDao mArticleDao;
	@Bean ArticleEventProducer mArticleEventProducer;

	public void getArticles(int navigationId) {
		try {
			Collection<Article> articles = mHelloClient.getService().articles(navigationId);
			mArticleDao.updateAndDelete(articles, navigationId);
			mArticleEventProducer.onArticlesUpdated();
		} catch (Exception e) {
			MyLog.e(e);
		}
		
	}
}
