package com.payumoney.core.analytics;

import android.content.Context;

import com.payumoney.core.utils.SdkLogger;

import java.util.Map;

/**
 * Records checkout events. No analytics service is linked, so an event goes to the log.
 */
public final class LogAnalytics {
    private LogAnalytics() {
    }

    /**
     * The context is not read here; the event, its attributes and its destination all go to the
     * debug log.
     */
    public static void logEvent(Context context, String event, Map<String, Object> attributes, String destination) {
        // A null attributes map prints as "null".
        SdkLogger.d("event " + event + " " + attributes + " -> " + destination);
    }
}
