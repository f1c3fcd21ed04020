/*
 * Builds a form from each call's fields and posts it under the configured base address with the
 * UPI SDK's network task, then parses the answer. post handles the shared checks: no answer,
 * unreadable JSON and a non-zero status. Each public method supplies a Result lambda that turns
 * the result into its listener's call. makePayment also hands intent payments to UpiIntentActivity
 * and wires the listener through UpiSdkHolder's callback. The OTP fields are plain state that
 * other code sets and reads.
 */
package com.payumoney.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.payu.socketverification.bean.PayUNetworkAsyncTaskData;
import com.payu.socketverification.core.PayUNetworkAsyncTask;
import com.payu.upisdk.UpiSdkHolder;
import com.payu.upisdk.callbacks.UpiPaymentCallback;
import com.payu.upisdk.upiintent.UpiIntentActivity;
import com.payumoney.core.entity.CardDetail;
import com.payumoney.core.listener.APICallbackListener;
import com.payumoney.core.listener.OnPaymentOptionReceivedListener;
import com.payumoney.core.listener.OnPaymentStatusReceivedListener;
import com.payumoney.core.listener.OnSendNitroOtpListener;
import com.payumoney.core.listener.OnValidateVpaListener;
import com.payumoney.core.listener.OnVerifyNitroOtpListener;
import com.payumoney.core.request.PaymentRequest;
import com.payumoney.core.response.ErrorResponse;
import com.payumoney.core.response.PaymentOptionDetails;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The client of the PayUmoney API. Its address is the manifest's meta-data
 * com.payumoney.core.BaseUrl. Every call posts a form and reads a JSON answer: status 0 carries
 * the result, any other status an errorCode and message (onFailureResponse); a broken exchange
 * reaches onError. Answers reach the listeners on the main thread.
 */
public final class SdkSession {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static SdkSession instance;

    /**
     * Read once. Paths are appended to it with no separator, so the meta-data value must end with
     * a slash.
     */
    private final String baseUrl;
    private String otpSentMobile;
    private String otpSentEmail;

    /**
     * Lets each parser throw JSONException, which post catches and reports through onError.
     */
    private interface Result {
        void accept(JSONObject answer) throws JSONException;
    }

    private SdkSession(Context context) {
        try {
            baseUrl = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.payumoney.core.BaseUrl");
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to find this app's own package info is turned into an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Synchronized so that concurrent first calls still create only one session; the contexts of
     * later calls are ignored.
     */
    public static synchronized SdkSession getInstance(Context context) {
        if (instance == null) {
            instance = new SdkSession(context.getApplicationContext());
        }
        return instance;
    }

    /** The masked mobile that the last OTP went to. */
    public String getOtpSentMobile() {
        return otpSentMobile;
    }

    public void setOtpSentMobile(String otpSentMobile) {
        this.otpSentMobile = otpSentMobile;
    }

    /** The masked email that the last OTP went to. */
    public String getOtpSentEmail() {
        return otpSentEmail;
    }

    public void setOtpSentEmail(String otpSentEmail) {
        this.otpSentEmail = otpSentEmail;
    }

    public void fetchPaymentOptions(OnPaymentOptionReceivedListener listener, Map<String, String> params, String tag) {
        post("payment/options", params, listener, tag, answer -> {
            // For example, convenienceFee {"CC": 1.5, "NB": 0} gives fees of CC→1.5 and NB→0.0.
            JSONObject result = answer.getJSONObject("result");
            Map<String, Double> fees = new HashMap<>();
            JSONObject feeJson = result.getJSONObject("convenienceFee");
            // names() is null for an empty object; iterable turns that into an empty list instead
            // of failing.
            for (String mode : iterable(feeJson.names())) {
                fees.put(mode, feeJson.getDouble(mode));
            }
            // A missing paymentId, convenienceFee or either array throws JSONException, which post
            // reports as an error.
            listener.onPaymentOptionReceived(new PaymentOptionDetails(result.getString("paymentId"), fees,
                    iterable(result.getJSONArray("enabledModes")), iterable(result.getJSONArray("bundledUpiApps"))), tag);
        });
    }

    public void sendNitroOtp(OnSendNitroOtpListener listener, String mobile, String otpReference, String tag) {
        post("nitro/otp/send", form("mobile", mobile, "otpReference", otpReference), listener, tag,
                answer -> listener.onSuccess(answer.getString("message"), tag));
    }

    public void verifyNitroOtp(OnVerifyNitroOtpListener listener, String mobile, String otp, String tag) {
        post("nitro/otp/verify", form("mobile", mobile, "otp", otp), listener, tag, answer -> {
            // Each entry becomes a CardDetail from its maskedNumber and cardType; an empty array
            // gives an empty list.
            JSONArray result = answer.getJSONArray("result");
            ArrayList<CardDetail> cards = new ArrayList<>();
            for (int i = 0; i < result.length(); i++) {
                JSONObject card = result.getJSONObject(i);
                cards.add(new CardDetail(card.getString("maskedNumber"), card.getString("cardType")));
            }
            listener.onOtpVerifiedSuccessfully(cards);
        });
    }

    public void validateVPA(OnValidateVpaListener listener, String vpa, String tag) {
        // The VPA listener has only onFailureResponse, so this adapter folds the other failure
        // paths into it, with a null error code and the description or response text as the
        // message.
        APICallbackListener failures = new APICallbackListener() {
            @Override
            public void onFailureResponse(ErrorResponse response, String requestTag) {
                listener.onFailureResponse(response, requestTag);
            }

            @Override
            public void missingParam(String description, String requestTag) {
                listener.onFailureResponse(new ErrorResponse(null, description), requestTag);
            }

            @Override
            public void onError(String response, String requestTag) {
                listener.onFailureResponse(new ErrorResponse(null, response), requestTag);
            }
        };
        post("vpa/validate", form("vpa", vpa), failures, tag,
                answer -> listener.onSuccess(answer.getJSONObject("result").getBoolean("isValid"), tag));
    }

    /**
     * Posts a payment. A collect payment's answer is its status; an intent payment's answer is the
     * PayU transaction to pay in the chosen UPI app, through the UPI SDK's activity, whose result
     * then reaches the listener.
     */
    public void makePayment(OnPaymentStatusReceivedListener listener, PaymentRequest request, Activity activity, String tag) {
        post("payment/make", paymentForm(request), listener, tag, answer -> {
            JSONObject result = answer.getJSONObject("result");
            // A result without txnParams is a finished payment, such as a collect request, and its
            // status string goes straight to the listener.
            if (!result.has("txnParams")) {
                listener.onPaymentStatusReceived(result.getString("status"), tag);
                return;
            }
            // Set before the activity starts, since UpiIntentActivity reports through this holder.
            // A later intent payment replaces it, so only the latest listener is called.
            UpiSdkHolder.SINGLETON.upiCallback = new UpiPaymentCallback() {
                @Override
                public void onPaymentSuccess(String payuResponse, String merchantResponse) {
                    // The UPI SDK's response texts are dropped; the listener gets only "success"
                    // or "failure", with this call's tag.
                    listener.onPaymentStatusReceived("success", tag);
                }

                @Override
                public void onPaymentFailure(String payuResponse, String merchantResponse) {
                    listener.onPaymentStatusReceived("failure", tag);
                }
            };
            // Started from the caller's activity; the package of the chosen app comes from the
            // request.
            activity.startActivity(new Intent(activity, UpiIntentActivity.class)
                    .putExtra(UpiIntentActivity.EXTRA_TXN_PARAMS, result.getString("txnParams"))
                    .putExtra(UpiIntentActivity.EXTRA_INITIATE_URL, result.getString("initiateUrl"))
                    .putExtra(UpiIntentActivity.EXTRA_PACKAGE, request.getPackageId()));
        });
    }

    private static Map<String, String> paymentForm(PaymentRequest request) {
        // The fee is sent as text, so 1.5 becomes "1.5".
        Map<String, String> form = form("paymentId", request.getPaymentID(), "pg", request.getPg(),
                "bankCode", request.getBankCode(), "convenienceFee", String.valueOf(request.getConvenienceFee()));
        // vpa and packageId are sent only when set, so collect and intent payments each carry just
        // their own field.
        if (request.getVpa() != null) {
            form.put("vpa", request.getVpa());
        }
        if (request.getPackageId() != null) {
            form.put("packageId", request.getPackageId());
        }
        return form;
    }

    private static Map<String, String> form(String... pairs) {
        // Keys alternate with values, so pairs must come in an even count. The LinkedHashMap keeps
        // the fields in the order given, e.g. form("vpa", "a@b") gives {vpa=a@b}.
        Map<String, String> form = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            form.put(pairs[i], pairs[i + 1]);
        }
        return form;
    }

    private static List<String> iterable(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<>();
        // A null array yields an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /** Posts the form with the UPI SDK's network task, which answers on the main thread. */
    private void post(String path, Map<String, String> form, APICallbackListener listener, String tag, Result result) {
        // Uri.Builder percent-encodes each field, so vpa "name@bank" becomes "vpa=name%40bank" in
        // the body; String.valueOf turns a null value into the text "null".
        Uri.Builder body = new Uri.Builder();
        for (Map.Entry<String, String> field : form.entrySet()) {
            body.appendQueryParameter(field.getKey(), String.valueOf(field.getValue()));
        }
        PayUNetworkAsyncTaskData request = new PayUNetworkAsyncTaskData();
        request.setHttpMethod("POST");
        request.setPostData(body.build().getEncodedQuery());
        request.setUrl(baseUrl + path);
        new PayUNetworkAsyncTask((response, taskId) -> {
            // A null response means the exchange produced no answer at all.
            if (response == null) {
                listener.onError("No answer from " + baseUrl + path, tag);
                return;
            }
            try {
                JSONObject answer = new JSONObject(response);
                // A missing status reads as -1, so it is treated as a failure, not a success.
                if (answer.optInt("status", -1) == 0) {
                    result.accept(answer);
                } else {
                    // An absent errorCode or message becomes an empty string.
                    listener.onFailureResponse(new ErrorResponse(answer.optString("errorCode"),
                            answer.optString("message")), tag);
                }
            } catch (JSONException e) {
                // Catches both malformed JSON and a Result that could not find its fields.
                listener.onError(e.getMessage(), tag);
            }
        }, tag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }
}
