package com.payu.upisdk.callbacks;

import com.payu.upisdk.upiintent.UpiInitiateResponse;

/**
 * Gets the server's answer to the initiate request of an intent payment; null when unreadable.
 */
public interface UpiIntentCallback {
    /**
     * Null or a non-zero status fails the payment; status 0 opens the UPI app.
     */
    void onInitiateResponse(UpiInitiateResponse response);
}
