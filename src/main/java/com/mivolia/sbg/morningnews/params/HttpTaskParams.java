/*
 * Builds a request URL by adding URL-encoded query parameters to a base URL. Values are kept per
 * key as arrays: a one-element array is written as key=value, and a longer one is written as
 * repeated key[]=value pairs. getURL puts the generated query after a "?" or joins it to any query
 * the base URL already has. Keys are read from a HashMap, so the order of parameters in the output
 * does not follow the order of the put calls.
 */
package com.mivolia.sbg.morningnews.params;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class HttpTaskParams {

    /**
     * Each key maps to an array of values. The single-value put wraps its value in a one-element
     * array, so getQueryString only has to handle arrays.
     */
    private HashMap<String, Object[]> mParams = null;
    private URL mBaseUrl = null;

    /**
     * A malformed base URL is logged and rethrown unchecked, so a bad address fails when the
     * object is built rather than when the request is made.
     */
    public HttpTaskParams(String baseUrl) {
        try {
            mBaseUrl = new URL(baseUrl);
        } catch (MalformedURLException e) {
            Log.e("MorningNews", Log.getStackTraceString(e));
            throw new RuntimeException(e);
        }
        mParams = new HashMap<String, Object[]>();
    }

    public void put(String key, Object value) {
        mParams.put(key, new Object[] { value });
    }

    /**
     * Replaces any values already stored for the key. A one-element array produces the same output
     * as put(key, value).
     */
    public void put(String key, Object[] value) {
        mParams.put(key, value);
    }

    public String getQueryString() {
        StringBuilder queryString = new StringBuilder();
        Object[] keySet = mParams.keySet().toArray();
        for (int i = 0; i < keySet.length; i++) {
            Object key = keySet[i];
            Object[] value = mParams.get(key);

            // Keys are appended as given and only values are encoded. For example, q -> {"a b"}
            // becomes "q=a+b", and tags -> {"x","y"} becomes "tags[]=x&tags[]=y".
            if (value.length == 1) {
                queryString.append(key);
                queryString.append("=");
                try {
                    queryString.append(URLEncoder.encode(
                            String.valueOf(value[0]), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset that every Java platform must support, so this branch
                    // does not run in practice; if it did, the value would be left empty.
                    queryString.append("");
                }
            } else {
                // Multiple values are sent as an array parameter: key[]=a&key[]=b
                for (int j = 0; j < value.length; j++) {
                    queryString.append(key);
                    queryString.append("[]=");
                    try {
                        queryString.append(URLEncoder.encode(
                                String.valueOf(value[j]), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        queryString.append("");
                    }
                    if ((j + 1) < value.length) {
                        queryString.append("&");
                    }
                }
            }

            // The "&" goes only between keys, so no separator follows the last pair.
            if ((i + 1) < keySet.length) {
                queryString.append("&");
            }
        }
        return queryString.toString();
    }

    public URL getURL() {
        if (mParams.size() == 0) {
            return mBaseUrl;
        }
        StringBuilder urlBuilder = new StringBuilder(mBaseUrl.toString());
        if (mBaseUrl.getQuery() != null && mBaseUrl.getQuery().length() > 0) {
            if (urlBuilder.charAt(urlBuilder.length() - 1) == '&') {
                urlBuilder.append(getQueryString());
            } else {
                urlBuilder.append("&");
                urlBuilder.append(getQueryString());
            }
        } else {
            urlBuilder.append("?");
            urlBuilder.append(getQueryString());
        }
        try {
            return new URL(urlBuilder.toString());
        } catch (MalformedURLException e) {
            Log.e("MorningNews", Log.getStackTraceString(e));
            throw new RuntimeException(e);
        }
    }

}
