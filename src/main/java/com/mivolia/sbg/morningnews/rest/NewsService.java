/*
 * Retrofit description of the news API. Each method is a blocking GET whose path segment is filled
 * from its argument, so articles(12) requests /api/articles/12. The response body is converted by
 * the adapter's Gson.
 */
package com.mivolia.sbg.morningnews.rest;

import com.mivolia.sbg.morningnews.model.Article;
import com.mivolia.sbg.morningnews.model.Initialization;
import com.mivolia.sbg.morningnews.model.Navigation;

import java.util.Collection;

import retrofit.http.GET;
import retrofit.http.Path;

public interface NewsService {

	@GET("/api/articles/{navigation_id}")
	Collection<Article> articles(@Path("navigation_id") int navigationId);
	
	@GET("/api/navigation/{provider}")
	Collection<Navigation> navigation(@Path("provider") String provider);
	
	@GET("/api/initialization/{provider}")
	Initialization initialization(@Path("provider") String provider);
}
