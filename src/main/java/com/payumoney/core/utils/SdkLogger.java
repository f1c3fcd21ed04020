package com.payumoney.core.utils;

import android.util.Log;

/**
 * Debug log of the PayUmoney SDK.
 */
public final class SdkLogger {
    private static final String TAG = "PayUmoneySdk";

    private SdkLogger() {
    }

    /**
     * Every SDK message goes under the single tag PayUmoneySdk, at debug level.
     */
    public static void d(String message) {
        Log.d(TAG, message);
    }
}
