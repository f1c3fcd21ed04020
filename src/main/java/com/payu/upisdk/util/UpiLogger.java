package com.payu.upisdk.util;

import android.util.Log;

/**
 * Debug log of the UPI SDK.
 */
public final class UpiLogger {
    private UpiLogger() {
    }

    public static void log(String message) {
        // Debug level under the tag UpiSdk.
        Log.d("UpiSdk", message);
    }
}
