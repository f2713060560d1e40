/*
 * Subclass that supplies HelloClient's base URL: init_ reads the service_base string from the
 * Context's resources, both at construction and again whenever rebind switches the Context.
 */
package com.mivolia.sbg.morningnews.rest;

import android.content.Context;

import com.mivolia.sbg.morningnews.R;

public final class HelloClient_
    extends HelloClient
{

    private Context context_;

    private HelloClient_(Context context) {
        context_ = context;
        init_();
    }

    public static HelloClient_ getInstance_(Context context) {
        return new HelloClient_(context);
    }

    private void init_() {
        mServiceUrl = context_.getResources().getString(R.string.service_base);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
