package com.payumoney.core.presenter;

import android.content.Context;

import com.payumoney.core.SdkSession;
import com.payumoney.core.listener.OnSendNitroOtpListener;

/**
 * Pass mobile number to this class and on success you will get a success message.
 */
public class SendOtpForNitroFlow {
    /**
     * <br>1- mobile number.<br>
     * 2 - otp reference.<br>
     * 3 - a request tag to identify api, usually you can pass your api url here. This will append in all failure callback.
     */
    public SendOtpForNitroFlow(final OnSendNitroOtpListener listener, final Context context, final String mobile, final String otpReference, final String requestTag) {
        // Only the mobile is checked. If it is missing, no request is sent and missingParam gets
        // the same requestTag. The otpReference is passed on as given.
        if (mobile == null || mobile.isEmpty()) {
            listener.missingParam("Mandatory param is missing", requestTag);
        } else
            SdkSession.getInstance(context).sendNitroOtp(listener, mobile, otpReference, requestTag);
    }
}
