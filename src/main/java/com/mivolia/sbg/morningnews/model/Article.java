/*
 * Stores a news article linked to its navigation item and category id. Its natural order puts
 * breaking-news items ahead of other types, then higher sort_priority, then newer update_date.
 */
package com.mivolia.sbg.morningnews.model;

import com.j256.ormlite.field.DatabaseField;

import org.joda.time.DateTime;

public class Article implements Comparable<Article> {
	@DatabaseField(id=true,columnName="_id")
	public int article_id;
	/**
	 * Stores only the navigation id; the Navigation row is loaded with the article, and compareTo
	 * relies on it through navigation.type.
	 */
	@DatabaseField(foreign=true, foreignAutoRefresh=true, index=true)
	public Navigation navigation;
	@DatabaseField
	public DateTime pub_date;
	@DatabaseField
	public String small_image_url;
	@DatabaseField
	public String thumb_image_url;
	@DatabaseField
	public String image_url;
	@DatabaseField
	public String feature_video_url;
	@DatabaseField
	public String text;
	@DatabaseField
	public String title;
	@DatabaseField
	public String url;
	@DatabaseField
	public DateTime update_date;
	@DatabaseField
	public int sort_priority;

	@DatabaseField(index=true)
	public int category_id;

	public int compareTo(Article article) {
		// Type decides only when the types differ and one of them is breaking_news, by descending
		// ordinal. Example: this is breaking_news (6) and the other is category (2), giving 2 - 6
		// = -4, so this article comes first.
		if (navigation.type != article.navigation.type && (navigation.type == Navigation.NavigationItemType.breaking_news
				|| article.navigation.type == Navigation.NavigationItemType.breaking_news)) {
			return article.navigation.type.ordinal() - navigation.type.ordinal();
		}

		if (sort_priority != article.sort_priority) {
			return article.sort_priority - sort_priority;
		}

		// Arguments are reversed so that the later update_date sorts first; a null update_date
		// throws here.
		return article.update_date.compareTo(update_date);
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		} else if (o != null && o instanceof Article) {
			Article article = (Article)o;
			// Two articles are equal when they share article_id, whatever their other fields.
			return (article_id == article.article_id);
		}
		return false;
	}
}
