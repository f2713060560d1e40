/*
 * Subclass that fills NavigationClient's fields from a Context: the provider string resource, plus
 * NavigationProducer_, NavigationDao_ and HelloClient_ obtained through their getInstance_
 * methods. Construction and rebind both run init_, so switching the Context re-resolves every
 * field.
 */
package com.mivolia.sbg.morningnews.rest;

import android.content.Context;

import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.dao.NavigationDao_;
import com.mivolia.sbg.morningnews.producer.NavigationProducer_;

public final class NavigationClient_
        extends NavigationClient {

    private Context context_;

    private NavigationClient_(Context context) {
        context_ = context;
        init_();
    }

    public static NavigationClient_ getInstance_(Context context) {
        return new NavigationClient_(context);
    }

    private void init_() {
        mProviderName = context_.getResources().getString(R.string.provider);
        mProducer = NavigationProducer_.getInstance_(context_);
        mNavigationDao = NavigationDao_.getInstance_(context_);
        mHelloClient = HelloClient_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
