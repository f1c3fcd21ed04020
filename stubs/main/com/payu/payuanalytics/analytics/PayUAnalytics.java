package com.payu.payuanalytics.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * STAND-IN for PayU's analytics library: keeps each logged event in its named local cache (a
 * preferences file) and uploads nothing.
 */
public class PayUAnalytics {
    private static final String EVENTS = "events";
    private final SharedPreferences cache;

    private PayUAnalytics(Context context, String cacheName) {
        cache = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
    }

    public static PayUAnalytics getInstance(Context context, String cacheName) {
        return new PayUAnalytics(context, cacheName);
    }

    public synchronized void log(String event) {
        try {
            JSONArray events = new JSONArray(cache.getString(EVENTS, "[]"));
            cache.edit().putString(EVENTS, events.put(event).toString()).apply();
        } catch (JSONException e) {
            cache.edit().putString(EVENTS, new JSONArray().put(event).toString()).apply();
        }
    }
}
