/*
 * Subclass that sets PlacesClient's base URL from the maps_api_url string in the Context's
 * resources, both when constructed through getInstance_ and whenever rebind supplies a new
 * Context.
 */
package com.mivolia.sbg.morningnews.rest;

import android.content.Context;

import com.mivolia.sbg.morningnews.R;

public final class PlacesClient_ extends PlacesClient {

    private Context context_;

    private PlacesClient_(Context context) {
        context_ = context;
        init_();
    }

    public static PlacesClient_ getInstance_(Context context) {
        return new PlacesClient_(context);
    }

    private void init_() {
        mServiceUrl = context_.getResources().getString(R.string.maps_api_url);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
