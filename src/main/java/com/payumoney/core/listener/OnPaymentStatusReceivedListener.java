package com.payumoney.core.listener;

/**
 * Gets the outcome of a payment: "success" or "failure".
 */
public interface OnPaymentStatusReceivedListener extends APICallbackListener {
    /**
     * PayUmoneyActivity counts only the exact string "success" as paid; any other value cancels.
     */
    void onPaymentStatusReceived(String status, String tag);
}
