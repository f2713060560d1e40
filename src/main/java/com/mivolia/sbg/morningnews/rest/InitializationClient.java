/*
 * Runs the app's initialization against the news service. One request for the configured provider
 * returns navigation items, the provider's home ad configuration and its location. The navigation
 * items go to NavigationDao, and the ad configuration is stored through an OrmLite DAO with its id
 * kept in preferences. The provider's city and state seed both location preferences until the
 * initializationComplete flag is set.
 */
package com.mivolia.sbg.morningnews.rest;

import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.dao.NavigationDao;
import com.mivolia.sbg.morningnews.database.DatabaseHelper;
import com.mivolia.sbg.morningnews.model.AdConfig;
import com.mivolia.sbg.morningnews.model.Initialization;
import com.mivolia.sbg.morningnews.preferences.Prefs_;
import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.OrmLiteDao;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class InitializationClient {

    @StringRes(R.string.provider) String mProviderName;

    // Model DAOS
    @Bean NavigationDao mNavigationDao;
    @OrmLiteDao(helper = DatabaseHelper.class, model = AdConfig.class) Dao<AdConfig, Integer> mAdConfigDao;
    
    @Pref Prefs_ mPrefs;
    
    // Connection
    @Bean HelloClient mHelloClient;
    
    /**
     * Errors from the request or from the stores propagate to the caller, unlike the article and
     * navigation clients, which log their errors and swallow them.
     */
    public void initialize() throws Exception {
    	Initialization initialization;
    	NewsService service = mHelloClient.getService(); 
    	initialization = service.initialization(mProviderName);
    	
    	// Initialize navigation items
    	mNavigationDao.updateAndDelete(new ArrayList<>(initialization.navigation));
    	
    	// Save home screen ad configuration
    	mAdConfigDao.createOrUpdate(initialization.provider.app_ad_configuration);
    	// A missing ad configuration is replaced by a default AdConfig so that the id read on the
    	// next line exists; the preference then holds that default's id.
    	if (initialization.provider.app_ad_configuration == null) {
    		initialization.provider.app_ad_configuration = new AdConfig();
    	}
    	mPrefs.homeAdConfigId().put(initialization.provider.app_ad_configuration.ad_config_id);
    	
    	// Default the location
    	if (!mPrefs.initializationComplete().get()) {
    		// The location is formatted as "city, state", so Austin and TX give "Austin, TX". It
    		// is written to both keys only while initializationComplete is false, so values set
    		// after that flag becomes true are not overwritten.
    		mPrefs.lastLocation().put(initialization.provider.city + ", " + initialization.provider.state);
    		mPrefs.customLocation().put(initialization.provider.city + ", " + initialization.provider.state);
    	}
    }
}
