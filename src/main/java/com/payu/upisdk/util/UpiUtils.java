package com.payu.upisdk.util;

import android.content.Context;
import android.net.Uri;

import com.payu.upisdk.PaymentOption;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Timer;

/**
 * Helpers of the UPI SDK. Transaction params are a form: "key=..&txnId=..&amount=..".
 */
public class UpiUtils {

    /** An intent payment when the params' bankcode is INTENT, else a collect payment. */
    public static PaymentOption getPaymentOption(String txnParams) {
        // A missing bankcode reads as "" and so gives UPI_COLLECT.
        return "INTENT".equalsIgnoreCase(getParamValue(txnParams, "bankcode")) ? PaymentOption.UPI_INTENT
                : PaymentOption.UPI_COLLECT;
    }

    /** The decoded value of a param, or "" when absent. */
    public static String getParamValue(String params, String key) {
        if (params != null) {
            for (String pair : params.split("&")) {
                // Matching the key plus '=' keeps "key" from matching "keyword=..."; the first
                // match wins.
                if (pair.startsWith(key + "=")) {
                    // Uri.decode turns %XX escapes into text: "a%40b" gives "a@b".
                    return Uri.decode(pair.substring(key.length() + 1));
                }
            }
        }
        return "";
    }

    public static String buildUpiUri(String vpa, String name, String amount, String txnId, String referenceId,
                                     String currency) {
        // Each value is percent-encoded, so a vpa of "a@b" goes out as "pa=a%40b" and a name with
        // spaces stays one parameter.
        return new Uri.Builder().scheme("upi").authority("pay")
                .appendQueryParameter("pa", vpa)
                .appendQueryParameter("pn", name)
                .appendQueryParameter("am", amount)
                .appendQueryParameter("tid", txnId)
                .appendQueryParameter("tr", referenceId)
                .appendQueryParameter("cu", currency)
                .build().toString();
    }

    public static void cancelTimer(Timer timer) {
        // After cancel() the timer can never be scheduled again; purge() clears the cancelled
        // tasks from its queue.
        timer.cancel();
        timer.purge();
    }

    /** The verify answer's text, "" when there is none. */
    public static String getVerifyResult(String response) {
        // Trims surrounding whitespace, and null becomes "" so that callers need no null check.
        return response == null ? "" : response.trim();
    }

    /** One analytics event of a transaction, as JSON text. */
    public static String getAnalyticsData(Context context, String eventKey, String eventValue, String key, String txnId) {
        try {
            // ts is the device clock in milliseconds.
            return new JSONObject().put("package", context.getPackageName()).put("key", key).put("txnid", txnId)
                    .put("event_key", eventKey).put("event_value", eventValue).put("ts", System.currentTimeMillis())
                    .toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
