/*
 * Subclass that fills the bean's activity field from the given Context, at construction and again
 * on rebind. Each getInstance_ call builds a new instance rather than reusing one.
 */
package com.mivolia.sbg.morningnews.bean;

import android.content.Context;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;

public final class AlarmTimePickerBean_ extends AlarmTimePickerBean {
  private Context context_;

  private AlarmTimePickerBean_(Context context) {
    context_ = context;
    init_();
  }

  public static AlarmTimePickerBean_ getInstance_(Context context) {
    return new AlarmTimePickerBean_(context);
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  private void init_() {
    Object _potentialActivity = context_;
    // Any other context type only logs a warning. Activity is then left null on a new instance, or
    // keeps its previous value after rebind.
    if (_potentialActivity instanceof SherlockFragmentActivity) {
      activity = ((SherlockFragmentActivity) _potentialActivity);
    } else {
      Log.w("AlarmTimePickerBean_", ((("Due to Context class "+context_.getClass().getSimpleName())+", the @RootContext ")+"SherlockFragmentActivity"+" won't be populated"));
    }
  }
}
