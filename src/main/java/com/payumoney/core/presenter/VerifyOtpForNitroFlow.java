package com.payumoney.core.presenter;

import android.content.Context;

import com.payumoney.core.SdkSession;
import com.payumoney.core.listener.OnVerifyNitroOtpListener;

/**
 * Pass mobile number and otp to mark it as verified.
 */
public class VerifyOtpForNitroFlow {
    /**
     * <br>1- mobile number.<br>
     * 2 - OTP you received on the registered mobile number<br>
     * 3 - a request tag to identify api, usually you can pass your api url here. This will append in all failure callback.
     */
    public VerifyOtpForNitroFlow(final OnVerifyNitroOtpListener listener, final Context context, final String mobile, final String otp, final String requestTag) {
        // Both mobile and otp must be non-empty, or nothing is sent and missingParam reports with
        // requestTag. Values made only of whitespace still pass this check.
        if (mobile == null || mobile.isEmpty() || otp == null || otp.isEmpty()) {
            listener.missingParam("Mandatory param is missing", requestTag);
        } else
            SdkSession.getInstance(context).verifyNitroOtp(listener, mobile, otp, requestTag);
    }
}
