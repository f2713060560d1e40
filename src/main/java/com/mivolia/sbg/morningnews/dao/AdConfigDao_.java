/*
 * Subclass that fills the injected fields: preferences built on the given Context, and an ORMLite
 * DAO for the ad-config table taken from the shared helper. The same setup runs at construction
 * and on rebind.
 */
package com.mivolia.sbg.morningnews.dao;

import android.content.Context;
import android.util.Log;

import com.mivolia.sbg.morningnews.database.DatabaseHelper;
import com.mivolia.sbg.morningnews.model.AdConfig;
import com.mivolia.sbg.morningnews.preferences.Prefs_;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

public final class AdConfigDao_ extends AdConfigDao {
  private DatabaseHelper databaseHelper_;

  private Context context_;

  private AdConfigDao_(Context context) {
    context_ = context;
    init_();
  }

  public static AdConfigDao_ getInstance_(Context context) {
    return new AdConfigDao_(context);
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  private void init_() {
    mPrefs = new Prefs_(context_);
    databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
    // A failed lookup is only logged, and mDao keeps its former value (null on a new instance).
    // Later calls through it then hit a null reference.
    try {
      mDao = databaseHelper_.getDao(AdConfig.class);
    } catch (SQLException e) {
      Log.e("AdConfigDao_", "Could not create DAO mDao", e);
    }
  }
}
