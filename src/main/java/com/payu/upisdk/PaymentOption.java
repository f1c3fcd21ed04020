package com.payu.upisdk;

/**
 * How a UPI payment is made: through a UPI app on the device, or by a collect request to a VPA.
 */
public enum PaymentOption {
    /**
     * getPaymentOption gives UPI_INTENT only for bankcode INTENT and UPI_COLLECT otherwise.
     */
    UPI_INTENT, UPI_COLLECT
}
