/*
 * Holds one PaymentParam and the application context, and forwards each checkout step to
 * SdkSession or to the Nitro OTP classes. fetchPaymentOptions is the only method that stores the
 * context. It therefore has to run before the OTP, VPA and payment calls, which all use that
 * context.
 */
package com.payumoney.core;

import android.app.Activity;
import android.content.Context;

import com.payumoney.core.listener.OnPaymentOptionReceivedListener;
import com.payumoney.core.listener.OnPaymentStatusReceivedListener;
import com.payumoney.core.listener.OnSendNitroOtpListener;
import com.payumoney.core.listener.OnValidateVpaListener;
import com.payumoney.core.listener.OnVerifyNitroOtpListener;
import com.payumoney.core.presenter.SendOtpForNitroFlow;
import com.payumoney.core.presenter.VerifyOtpForNitroFlow;
import com.payumoney.core.request.PaymentRequest;

/**
 * Entry point of the PayUmoney core. The host app fills paymentParam; the checkout starts by
 * fetching the payment options.
 */
public final class PayUmoneySDK {
    /**
     * There is one instance per process, so every caller shares the same payment params.
     */
    private static final PayUmoneySDK INSTANCE = new PayUmoneySDK();

    private Context context;
    private final PaymentParam paymentParam = new PaymentParam();

    public static PayUmoneySDK getInstance() {
        return INSTANCE;
    }

    public PaymentParam getPaymentParam() {
        return paymentParam;
    }

    private String phone() {
        // Null when the host app has not put a phone into the params.
        return paymentParam.getParams().get("phone");
    }

    public void fetchPaymentOptions(Context context, OnPaymentOptionReceivedListener listener, String tag) {
        // The application context is kept rather than the caller's, so this singleton holds no
        // activity.
        this.context = context.getApplicationContext();
        SdkSession.getInstance(context).fetchPaymentOptions(listener, paymentParam.getParams(), tag);
    }

    /** Sends the account's OTP to the payer's phone; the payment id is the OTP's reference. */
    public void sendNitroOtp(OnSendNitroOtpListener listener, String paymentId, String tag) {
        // The phone comes from the payment params, and the payment id is passed as the OTP
        // reference.
        new SendOtpForNitroFlow(listener, context, phone(), paymentId, tag);
    }

    public void verifyNitroOtp(OnVerifyNitroOtpListener listener, String paymentId, String otp, String tag) {
        new VerifyOtpForNitroFlow(listener, context, phone(), otp, tag);
    }

    public void validateVPA(OnValidateVpaListener listener, String vpa, String tag) {
        // getInstance uses the stored context only to create the session the first time.
        SdkSession.getInstance(context).validateVPA(listener, vpa, tag);
    }

    public void makePayment(OnPaymentStatusReceivedListener listener, PaymentRequest request, boolean isNewCard,
                            Activity activity, String tag) {
        SdkSession.getInstance(context).makePayment(listener, request, activity, tag);
    }
}
