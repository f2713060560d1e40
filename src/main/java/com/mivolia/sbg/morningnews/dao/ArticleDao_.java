/*
 * Subclass that fills both injected DAOs, for articles and for navigation items, from the shared
 * ORMLite helper for the given Context. This happens at construction and again on rebind.
 */
package com.mivolia.sbg.morningnews.dao;

import android.content.Context;
import android.util.Log;

import com.mivolia.sbg.morningnews.database.DatabaseHelper;
import com.mivolia.sbg.morningnews.model.Article;
import com.mivolia.sbg.morningnews.model.Navigation;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

public final class ArticleDao_ extends ArticleDao {
  private DatabaseHelper databaseHelper_;

  private Context context_;

  private ArticleDao_(Context context) {
    context_ = context;
    init_();
  }

  public static ArticleDao_ getInstance_(Context context) {
    return new ArticleDao_(context);
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  private void init_() {
    databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
    try {
      mDao = databaseHelper_.getDao(Article.class);
    } catch (SQLException e) {
      Log.e("ArticleDao_", "Could not create DAO mDao", e);
    }
    // Each lookup has its own try, so a failure for one is logged without stopping the other;
    // getTopAndBreakingStories needs both.
    try {
      mNavigationDao = databaseHelper_.getDao(Navigation.class);
    } catch (SQLException e) {
      Log.e("ArticleDao_", "Could not create DAO mNavigationDao", e);
    }
  }
}
