/*
 * Builds a Retrofit REST client for sending feedback. getService reads the base URL from a string
 * resource and rejects an empty one. It returns a proxy of FeedbackService whose submit call PUTs
 * a FeedbackModel as the request body and reports the outcome asynchronously through a Callback.
 * All traffic is written to the verbose log.
 */
package com.mivolia.feedback;

import android.content.Context;
import android.util.Log;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.PUT;

public class FeedbackClient {

    /**
     * Sends Retrofit's log lines to Android's verbose log; with the FULL level this includes
     * headers and request and response bodies.
     */
    private class FeedbackLog implements RestAdapter.Log {
        @Override
        public void log(String message) {
            Log.v("FeedbackService", message);
        }
    }

    public FeedbackService getService(Context context) {

        String baseUrl = context.getString(R.string.feedback_api_url);

        // Fails fast with an unchecked exception when the resource is empty, before any adapter is
        // built.
        if (baseUrl.length() == 0) {
            throw new RuntimeException("You must define R.string.feedback_api_url in your application.");
        }

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setServer(baseUrl)
                .setLog(new FeedbackLog())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        return restAdapter.create(FeedbackService.class);
    }

    public interface FeedbackService {

        @PUT("/feedback/create")
        void submit(
                @Body FeedbackModel feedback,
                Callback<String> callback);
    }
}
