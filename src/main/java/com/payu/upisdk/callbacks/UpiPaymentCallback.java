package com.payu.upisdk.callbacks;

/**
 * Gets the result of a UPI payment: the server's verify answer and the merchant's response.
 */
public interface UpiPaymentCallback {
    void onPaymentSuccess(String payuResponse, String merchantResponse);

    /**
     * Either argument may be null, as when the initiate answer is missing.
     */
    void onPaymentFailure(String payuResponse, String merchantResponse);
}
