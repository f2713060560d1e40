/*
 * Stores a menu navigation item and maps it to the screen it opens. Items are ordered by position.
 * getIntent() picks an activity or view intent by type. For link, webview, school_closings and
 * video_stream it first sends an analytics "View" event with the title and writes a debug log. The
 * four category-like types open the category screen without an event.
 */
package com.mivolia.sbg.morningnews.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.mivolia.sbg.morningnews.MorningNewsApplication;
import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.activity.CategoryActivity_;
import com.mivolia.sbg.morningnews.activity.VideoActivity_;
import com.mivolia.sbg.morningnews.activity.WebViewActivity_;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;

import java.util.Collection;

public class Navigation implements Comparable<Navigation> {
	@DatabaseField(id=true, columnName="_id")
	public int navigation_id;
	@DatabaseField
	public NavigationItemType type;
	/**
	 * Filled from the Article rows whose navigation column points at this item.
	 */
	@ForeignCollectionField
	public Collection<Article> articles;

	@DatabaseField
	public String title;
	@DatabaseField
	public String content;
	@DatabaseField
	public int position;
	/**
	 * Stores only the ad config id; the full AdConfig is loaded with this row.
	 */
	@DatabaseField(foreign=true, foreignAutoRefresh=true)
	public AdConfig app_ad_configuration;

	public enum NavigationItemType {
		link,
		webview,
		category,
		top_stories,
		news_team,
		video_stream,
		breaking_news,
		school_closings
	}

	@Override
	public int compareTo(Navigation navigation) {
		// Lower position sorts first, e.g. positions 2 and 5 give -3.
		return position - navigation.position;
	}

	public Intent getIntent(Context context) {
		Intent intent = null;
		// A null type throws here. Every enum value has a case, so a non-null type always yields
		// an intent.
		switch(type) {
		case breaking_news:
		case top_stories:
		case news_team:
		case category:
			intent = CategoryActivity_.intent(context).mNavigationId(navigation_id).get();
			break;
		case link:
			EasyTracker.getInstance(MorningNewsApplication.getContext()).send(MapBuilder.createEvent(
					"Link",
					"View",
					title,
					null).build());
			MyLog.d("analytics", "Link View " + title);
			// content holds the URI text for a link item and is opened with ACTION_VIEW.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(content));
			break;
		case webview:
		case school_closings:
			EasyTracker.getInstance(MorningNewsApplication.getContext()).send(MapBuilder.createEvent(
					"Webview",
					"View",
					title,
					null).build());
			MyLog.d("analytics", "Webview View " + title);
			intent = WebViewActivity_.intent(context).mNavigationId(navigation_id).get();
			break;
		case video_stream:
			EasyTracker.getInstance(MorningNewsApplication.getContext()).send(MapBuilder.createEvent(
					"Video",
					"View",
					title,
					null).build());
			MyLog.d("analytics", "Video View " + title);
			// For a video item, content is passed as the video URI; the ad config id becomes 0
			// when there is no configuration.
			intent = VideoActivity_.intent(context).mVideoUri(content).mAdConfigId(
					(app_ad_configuration != null) ? app_ad_configuration.ad_config_id : 0).get();
			break;
		}
		return intent;
	}
}
