/*
 * Generated subclass that supplies the singleton for AlarmEventProducer. getInstance_ creates one
 * instance on the application context, injects the bus and only then runs init, so registering
 * with the bus never sees a null mBus. onAlarmsUpdated is routed through a main-looper Handler, so
 * a caller on any thread gets the base post run later on the UI thread. produceEvent is declared
 * again with @Produce so the annotation is present on the class that actually registers.
 */
package com.mivolia.sbg.morningnews.producer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivolia.sbg.morningnews.bean.MyBus_;
import com.squareup.otto.Produce;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AlarmEventProducer_
    extends AlarmEventProducer
{

    private Context context_;
    private static AlarmEventProducer_ instance_;
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private AlarmEventProducer_(Context context) {
        context_ = context;
    }

    /**
     * The first call creates the instance and keeps the application context, not the caller's
     * context. Later calls ignore their argument.
     */
    public static AlarmEventProducer_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active view notifier is cleared while the bean is built and restored afterward,
            // so building it is not tied to whatever notifier is current.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AlarmEventProducer_(context.getApplicationContext());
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
    public AlarmsUpdatedEvent produceEvent() {
        return super.produceEvent();
    }

    @Override
    public void onAlarmsUpdated() {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                AlarmEventProducer_.super.onAlarmsUpdated();
            }
        });
    }

}
