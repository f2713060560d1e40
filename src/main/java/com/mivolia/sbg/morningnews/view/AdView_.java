/*
 * Fills AdView's injected fields. The constructor calls init_, which creates the preferences
 * wrapper and gets the AdConfigDao instance. init_ temporarily installs this view's change
 * notifier while it does so. build creates an instance in code and calls onFinishInflate, which
 * notifies listeners once, guarded by alreadyInflated_.
 */
package com.mivolia.sbg.morningnews.view;

import android.content.Context;

import com.mivolia.sbg.morningnews.dao.AdConfigDao_;
import com.mivolia.sbg.morningnews.preferences.Prefs_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AdView_
    extends AdView
    implements HasViews
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public AdView_(Context context) {
        super(context);
        init_();
    }

    public static AdView build(Context context) {
        AdView_ instance = new AdView_(context);
        // Gives instances built in code the same one-time inflate notification that inflated views
        // get.
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // The flag limits the listener notification to the first call; later calls only reach the
        // superclass.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous global notifier is saved here and restored once injection is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        mPrefs = new Prefs_(getContext());
        mAdConfigDao = AdConfigDao_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

}
