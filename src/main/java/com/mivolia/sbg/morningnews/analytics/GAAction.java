/*
 * Holds fixed string labels for event actions as public constants, so every caller uses the same
 * spelling.
 */
package com.mivolia.sbg.morningnews.analytics;

public class GAAction {
  public static final String VIEW = "View";
  public static final String SHARE = "Share";
  public static final String DISMISS = "Dismiss";
  public static final String SNOOZE = "Snooze";
  public static final String VIDEO_CLICK = "Video Click";
  public static final String ALARM = "Alarm";
}
