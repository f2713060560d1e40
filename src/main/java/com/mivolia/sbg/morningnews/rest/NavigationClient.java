/*
 * Refreshes the navigation items for the configured provider. It fetches them from the news
 * service, passes them to NavigationDao.updateAndDelete, and then fires the producer's update
 * notice.
 */
package com.mivolia.sbg.morningnews.rest;

import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.dao.NavigationDao;
import com.mivolia.sbg.morningnews.model.Navigation;
import com.mivolia.sbg.morningnews.producer.NavigationProducer;

import java.util.Collection;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.res.StringRes;

@EBean
public class NavigationClient {
    
    @StringRes(R.string.provider) String mProviderName;

    // Model DAOS
	@Bean NavigationDao mNavigationDao;
	@Bean NavigationProducer mProducer;
	
	// Connection
    @Bean HelloClient mHelloClient;
    
    public void getNavigations() {
		try {
			Collection<Navigation> navigations = mHelloClient.getService().navigation(mProviderName);
			mNavigationDao.updateAndDelete(navigations);
			mProducer.onNavigationItemsUpdated();
		} catch (Exception e) {
			MyLog.e(e);
		}
		
	}
}
