/*
 * Subclass that fills ArticleClient's injected fields from a Context. Each getInstance_ call
 * constructs a new ArticleClient_, and init_ obtains its DAO, HelloClient and event producer
 * through their own getInstance_ methods.
 */
package com.mivolia.sbg.morningnews.rest;

import android.content.Context;

import com.mivolia.sbg.morningnews.dao.ArticleDao_;
import com.mivolia.sbg.morningnews.producer.ArticleEventProducer_;

public final class ArticleClient_
    extends ArticleClient
{

    private Context context_;

    private ArticleClient_(Context context) {
        context_ = context;
        init_();
    }

    public static ArticleClient_ getInstance_(Context context) {
        return new ArticleClient_(context);
    }

    private void init_() {
        mArticleDao = ArticleDao_.getInstance_(context_);
        mHelloClient = HelloClient_.getInstance_(context_);
        mArticleEventProducer = ArticleEventProducer_.getInstance_(context_);
    }

    /**
     * Replaces the Context and re-runs init_, so all three dependencies are fetched again for the
     * new Context and the earlier references are dropped.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
