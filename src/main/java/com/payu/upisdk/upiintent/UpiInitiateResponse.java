/*
 * Holds the answer to an intent payment's initiate request as plain public fields.
 * UpiIntentActivity reads status, where 0 lets the payment go on to the UPI app; otherwise it
 * passes message to the failure callback.
 */
package com.payu.upisdk.upiintent;

import com.payu.socketverification.socket.SocketPaymentResponse;

import java.util.List;

/**
 * The server's answer to the initiate request of an intent payment.
 */
public class UpiInitiateResponse {
    public String merchantName;
    public String merchantVpa;
    public String referenceId;
    public String returnUrl;
    public String amount;
    public String token;
    public String intentSdkCombineVerifyAndPayButton;
    public String disableIntentSeamlessFailure;
    public String txnId;
    public List<UpiApp> apps;
    public String vpaRegex;
    public SocketPaymentResponse socketPaymentResponse;
    public String result;
    public String message;
    public int status;
}
