/*
 * Subclass that fills the injected fields from a Context: an ORMLite DAO for the alarm table from
 * the shared helper, and the alarm event producer bean. Setup runs at construction and again on
 * rebind, which replaces both fields.
 */
package com.mivolia.sbg.morningnews.dao;

import android.content.Context;
import android.util.Log;

import com.mivolia.sbg.morningnews.database.DatabaseHelper;
import com.mivolia.sbg.morningnews.model.Alarm;
import com.mivolia.sbg.morningnews.producer.AlarmEventProducer_;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

public final class AlarmDao_ extends AlarmDao {
  private DatabaseHelper databaseHelper_;

  private Context context_;

  private AlarmDao_(Context context) {
    context_ = context;
    init_();
  }

  public static AlarmDao_ getInstance_(Context context) {
    return new AlarmDao_(context);
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  private void init_() {
    databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
    try {
      mDao = databaseHelper_.getDao(Alarm.class);
    } catch (SQLException e) {
      // A failed lookup is only logged, so on a new instance mDao stays null. getAlarms then
      // throws, because it builds its query before its try block.
      Log.e("AlarmDao_", "Could not create DAO mDao", e);
    }
    mAlarmEventProducer = AlarmEventProducer_.getInstance_(context_);
  }
}
