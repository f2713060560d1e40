/*
 * Generated subclass that supplies the singleton for ArticleEventProducer. getInstance_ creates
 * one instance on the application context, sets the bus and then calls init, so registration
 * happens only after mBus is set. onArticlesUpdated is queued on a main-looper Handler, so callers
 * on any thread have the base logging and posting run on the UI thread. produceEvent is declared
 * again with @Produce so the registered subclass carries the annotation.
 */
package com.mivolia.sbg.morningnews.producer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivolia.sbg.morningnews.bean.MyBus_;
import com.squareup.otto.Produce;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ArticleEventProducer_
    extends ArticleEventProducer
{

    private Context context_;
    private static ArticleEventProducer_ instance_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private ArticleEventProducer_(Context context) {
        context_ = context;
    }

    /**
     * Lazy singleton. Only the first call's context is used, and it is reduced to the application
     * context.
     */
    public static ArticleEventProducer_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is cleared during construction and put back afterward, so
            // building this bean is not tied to any notifier that is active.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ArticleEventProducer_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mBus = MyBus_.getInstance_(context_);
        init();
    }

    @Produce
    @Override
    public ArticlesUpdatedEvent produceEvent() {
        return super.produceEvent();
    }

    @Override
    public void onArticlesUpdated() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                ArticleEventProducer_.super.onArticlesUpdated();
            }
        });
    }

}
