/*
 * Builds one Picasso instance on first use and hands that same instance to every later caller. Its
 * downloader opens each image URL through an OkHttp client made by OkUtils.
 */
package com.mivolia.sbg.morningnews.network;

import android.content.Context;
import android.net.Uri;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One Picasso for the app, downloading through the app's OkHttp client.
 */
public class PicassoUtils {

    private static Picasso sPicasso;

    /**
     * Synchronized so that two first calls cannot build two instances. Only the first call's
     * context is used, and only through its application context.
     */
    public static synchronized Picasso with(Context context) {
        if (sPicasso == null) {
            final OkHttpClient client = OkUtils.createClient();
            sPicasso = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new UrlConnectionDownloader(context.getApplicationContext()) {
                        @Override
                        protected HttpURLConnection openConnection(Uri uri) throws IOException {
                            return client.open(new URL(uri.toString()));
                        }
                    })
                    .build();
        }
        return sPicasso;
    }
}
