/*
 * Generated subclass that supplies the singleton for NavigationProducer. init_ first injects the
 * bus and the article producer singleton and only then calls init, so both are set before
 * registration. onNavigationItemsUpdated is queued on a main-looper Handler. Because the article
 * producer also queues its own update, the article event reaches the bus in a later message than
 * the navigation event. produceEvent is declared again so @Produce sits on the registered class.
 */
package com.mivolia.sbg.morningnews.producer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivolia.sbg.morningnews.bean.MyBus_;
import com.squareup.otto.Produce;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavigationProducer_
    extends NavigationProducer
{

    private Context context_;
    private static NavigationProducer_ instance_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private NavigationProducer_(Context context) {
        context_ = context;
    }

    /**
     * Created once with the application context. Later calls return the same instance whatever
     * context they pass.
     */
    public static NavigationProducer_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view notifier is cleared during construction and restored afterward.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new NavigationProducer_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        mBus = MyBus_.getInstance_(context_);
        mArticleEventProducer = ArticleEventProducer_.getInstance_(context_);
        init();
    }

    @Produce
    @Override
    public NavigationUpdatedEvent produceEvent() {
        return super.produceEvent();
    }

    @Override
    public void onNavigationItemsUpdated() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                NavigationProducer_.super.onNavigationItemsUpdated();
            }
        });
    }

}
