/*
 * Builds a Retrofit client for the maps autocomplete endpoint, whose base URL is the maps_api_url
 * string resource. Unlike the news and weather clients, it sets no converter, so responses go
 * through the RestAdapter's default converter into PlacesResponse. Requests are logged at BASIC
 * level under the Places tag.
 */
package com.mivolia.sbg.morningnews.rest;

import com.mivolia.sbg.morningnews.MyLog;
import com.mivolia.sbg.morningnews.R;
import com.mivolia.sbg.morningnews.model.places.PlacesResponse;
import com.mivolia.sbg.morningnews.network.OkUtils;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.res.StringRes;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.GET;
import retrofit.http.Query;

@EBean
public class PlacesClient {

    @StringRes(R.string.maps_api_url) String mServiceUrl;

    public PlacesService getService() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setClient(new OkClient(OkUtils.createClient()))
                .setServer(mServiceUrl)
                .setLog(new PlacesLog())
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .build();
        return restAdapter.create(PlacesService.class);
    }

    public interface PlacesService {

        /**
         * Each argument becomes a query parameter of the same name, and Retrofit leaves out any
         * parameter whose argument is null.
         */
        @GET("/place/autocomplete/json")
        PlacesResponse autocomplete(@Query("input") String location, @Query("sensor") Boolean sensor,
                                    @Query("components") String components, @Query("types") String types,
                                    @Query("key") String apiKey);

    }

    private class PlacesLog implements RestAdapter.Log {

        @Override
        public void log(String message) {
            MyLog.d("Places", message);
        }
    }
}
