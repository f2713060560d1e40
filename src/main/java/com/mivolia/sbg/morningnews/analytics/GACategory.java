/*
 * Holds fixed string labels for event categories as public constants, so every caller reporting an
 * event uses the same spelling. ALARM here has the same text as the action constant of that name.
 */
package com.mivolia.sbg.morningnews.analytics;

public class GACategory {
  public static final String ARTICLE = "Article";
  public static final String VIDEO = "Video";
  public static final String FEEDBACK = "Feedback";
  public static final String ALARM = "Alarm";
  public static final String WEATHER = "Weather";
  public static final String TUTORIAL = "Tutorial";
  public static final String HOME = "Home";
  public static final String TRAFFIC = "Traffic";
  public static final String LINK = "Link";
  public static final String WEBVIEW = "Webview";
  public static final String CATEGORY = "Category";
  public static final String ABOUT = "About";
}
