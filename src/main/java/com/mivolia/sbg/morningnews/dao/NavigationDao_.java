/*
 * Subclass that fills the navigation DAO from the shared ORMLite helper. It also supplies the
 * article and ad-config DAOs the sync needs, each built on the same Context. The same setup runs
 * again on rebind.
 */
package com.mivolia.sbg.morningnews.dao;

import android.content.Context;
import android.util.Log;

import com.mivolia.sbg.morningnews.database.DatabaseHelper;
import com.mivolia.sbg.morningnews.model.Navigation;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

public final class NavigationDao_ extends NavigationDao {
  private DatabaseHelper databaseHelper_;

  private Context context_;

  private NavigationDao_(Context context) {
    context_ = context;
    init_();
  }

  public static NavigationDao_ getInstance_(Context context) {
    return new NavigationDao_(context);
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  private void init_() {
    databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
    try {
      mDao = databaseHelper_.getDao(Navigation.class);
    } catch (SQLException e) {
      Log.e("NavigationDao_", "Could not create DAO mDao", e);
    }
    // New article and ad-config DAO instances are created at each setup, and each one looks up its
    // own DAOs from the helper.
    mArticleDao = ArticleDao_.getInstance_(context_);
    mAdConfigDao = AdConfigDao_.getInstance_(context_);
  }
}
