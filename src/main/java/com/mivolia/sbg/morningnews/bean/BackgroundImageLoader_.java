/*
 * Subclass that fills the injected fields from a Context: the window manager, the context itself
 * and the bus. The bus comes from MyBus_, so it is shared because that bean is a singleton. The
 * same setup runs again on rebind.
 */
package com.mivolia.sbg.morningnews.bean;

import android.content.Context;
import android.view.WindowManager;

import com.mivolia.sbg.morningnews.weather.CurrentConditionsEvent;
import com.squareup.otto.Subscribe;

public final class BackgroundImageLoader_ extends BackgroundImageLoader {
  private Context context_;

  private BackgroundImageLoader_(Context context) {
    context_ = context;
    init_();
  }

  public static BackgroundImageLoader_ getInstance_(Context context) {
    return new BackgroundImageLoader_(context);
  }

  public void rebind(Context context) {
    context_ = context;
    init_();
  }

  private void init_() {
    mWindowManager = ((WindowManager) context_.getSystemService(Context.WINDOW_SERVICE));
    mContext = context_;
    mBus = MyBus_.getInstance_(context_);
  }

  @Override
  @Subscribe
  public void onCurrentConditionsUpdated(CurrentConditionsEvent e) {
    super.onCurrentConditionsUpdated(e);
  }
}
