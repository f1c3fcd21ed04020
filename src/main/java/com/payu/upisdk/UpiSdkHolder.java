package com.payu.upisdk;

import android.view.View;

import com.payu.upisdk.callbacks.UpiPaymentCallback;

/**
 * What the UPI SDK's caller hands in for its payments: the result callback and, optionally, its
 * own progress view.
 */
public enum UpiSdkHolder {
    SINGLETON;

    /**
     * When this is null, UpiIntentActivity skips reporting a failed initiate.
     */
    public UpiPaymentCallback upiCallback;
    public View customProgressView;
}
