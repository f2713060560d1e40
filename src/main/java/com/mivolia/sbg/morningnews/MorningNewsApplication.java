/*
 * Application class processed by AndroidAnnotations, which injects the preferences and three event
 * producers. It stores itself in a static field so static helpers can reach the context, string
 * resources and a lazily built ORMLite DatabaseHelper from anywhere. onCreate starts the Reveal
 * SDK only when its API key resource is non-empty and, only in that case, records the launch time.
 * MultiDex is installed when the base context is attached.
 */
package com.mivolia.sbg.morningnews;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.mivolia.sbg.morningnews.database.DatabaseHelper;
import com.mivolia.sbg.morningnews.preferences.Prefs_;
import com.mivolia.sbg.morningnews.producer.AlarmEventProducer;
import com.mivolia.sbg.morningnews.producer.ArticleEventProducer;
import com.mivolia.sbg.morningnews.producer.NavigationProducer;
import com.j256.ormlite.dao.Dao;
import com.stepleaderdigital.reveal.Reveal;
import com.stepleaderdigital.reveal.ServiceType;

import java.sql.SQLException;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EApplication
public class MorningNewsApplication extends Application {

    private static DatabaseHelper mDatabaseHelper;
    private static MorningNewsApplication mInstance;

    @Pref
    Prefs_ mPrefs;
    
    @Bean
    AlarmEventProducer mAlarmProducer;
    @Bean
    ArticleEventProducer mArticleProducer;
    @Bean
    NavigationProducer mNavigationProducer;

    // keeps the instance so the app context can be reached statically
    public MorningNewsApplication() {
        // Set at construction, before attachBaseContext and onCreate, so the static helpers have
        // an instance once the process creates the application.
        mInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String apiKey = getString(R.string.reveal_api_key);

        if (apiKey != null && apiKey.length() > 0) {
            Reveal reveal = Reveal.getInstance();
            reveal.setServiceType(ServiceType.PRODUCTION);
            reveal.setAPIKey(apiKey);
            reveal.setDebug(false);
            reveal.setIsAppScanningEnabled(false);
            reveal.start(this);

            // Stores the launch time in milliseconds; it is skipped when no API key is configured.
            mPrefs.lastAppLaunchTime().put(System.currentTimeMillis());
        }
    }

    public static DatabaseHelper getDatabaseHelper() {
        // Created on first use and shared by every later caller.
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new DatabaseHelper(getContext());
        }
        return mDatabaseHelper;
    }

    public static Context getContext() {
        return mInstance.getApplicationContext();
    }

    public static String getStringResource(int resId) {
        return mInstance.getString(resId);
    }

    /**
     * Casts the helper's DAO to the caller's expected type without a check and wraps SQLException
     * in a RuntimeException, so callers handle no checked exception.
     */
    public static <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) {
        D ret = null;
        try {
            ret = (D) getDatabaseHelper().getDao(clazz);
        } catch (SQLException e) {
            Log.e("MorningNews", Log.getStackTraceString(e));
            throw new RuntimeException(e);
        }
        return ret;
    }

    @Override protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Must run here, before classes in secondary dex files are loaded.
        MultiDex.install(base);
    }
}
