package com.payumoney.core.listener;

import com.payumoney.core.response.PaymentOptionDetails;

/**
 * Gets the payment options of the payment in PayUmoneySDK's paymentParam.
 */
public interface OnPaymentOptionReceivedListener extends APICallbackListener {
    /**
     * PayUmoneyActivity builds its saved-card and UPI sections from these details.
     */
    void onPaymentOptionReceived(PaymentOptionDetails details, String tag);
}
