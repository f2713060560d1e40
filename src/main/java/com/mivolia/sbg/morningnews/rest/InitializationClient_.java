/*
 * Subclass that wires InitializationClient's fields from a Context. It sets up the preferences
 * wrapper and the provider name from resources, gets an OrmLite DatabaseHelper from
 * OpenHelperManager and asks it for the AdConfig DAO, and obtains HelloClient_ and NavigationDao_.
 * rebind repeats all of this for a new Context.
 */
package com.mivolia.sbg.morningnews.rest;

import android.content.Context;
import android.util.Log;

import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.dao.NavigationDao_;
import com.mivolia.sbg.morningnews.database.DatabaseHelper;
import com.mivolia.sbg.morningnews.model.AdConfig;
import com.mivolia.sbg.morningnews.preferences.Prefs_;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;

public final class InitializationClient_
    extends InitializationClient
{

    private Context context_;

    private InitializationClient_(Context context) {
        context_ = context;
        init_();
    }

    public static InitializationClient_ getInstance_(Context context) {
        return new InitializationClient_(context);
    }

    private void init_() {
        mPrefs = new Prefs_(context_);
        mProviderName = context_.getResources().getString(R.string.provider);
        databaseHelper_ = OpenHelperManager.getHelper(context_, DatabaseHelper.class);
        try {
            // If the DAO cannot be created, the error is only logged and mAdConfigDao keeps its
            // previous value, which is null on first construction.
            mAdConfigDao = databaseHelper_.getDao(AdConfig.class);
        } catch (SQLException e) {
            Log.e("InitializationClient_", "Could not create DAO mAdConfigDao", e);
        }
        mHelloClient = HelloClient_.getInstance_(context_);
        mNavigationDao = NavigationDao_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Helper obtained through OpenHelperManager in init_; each call to init_, including one
     * through rebind, requests another helper.
     */
    private DatabaseHelper databaseHelper_;

}
