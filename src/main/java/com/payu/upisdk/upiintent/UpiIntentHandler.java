/*
 * Runs the UPI intent flow for one activity. The "initiate" network response is parsed into the
 * merchant fields kept here and into an UpiInitiateResponse passed to the activity's
 * UpiIntentCallback. launchPackage then opens a UPI app with a URI built from those fields and
 * arms a TimeoutTask, and verifyTransaction posts the outcome to the returnUrl from that response.
 * The "VERIFY" reply is routed to the global UpiSdkHolder callback as success or failure, after
 * which the timer is cancelled and the activity finished. launchPackage and verifyTransaction read
 * fields set by the initiate response, so that response must be handled first.
 */
package com.payu.upisdk.upiintent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.payu.payuanalytics.analytics.PayUAnalytics;
import com.payu.socketverification.bean.PayUNetworkAsyncTaskData;
import com.payu.socketverification.core.PayUNetworkAsyncTask;
import com.payu.socketverification.interfaces.PayuNetworkAsyncTaskInterface;
import com.payu.socketverification.socket.SocketPaymentResponse;
import com.payu.socketverification.widgets.PayUProgressDialog;
import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.UpiSdkHolder;
import com.payu.upisdk.callbacks.UpiIntentCallback;
import com.payu.upisdk.util.UpiLogger;
import com.payu.upisdk.util.UpiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpiIntentHandler implements PayuNetworkAsyncTaskInterface {
    /**
     * Shared with TimeoutTask, which logs through it from the timer.
     */
    public PayUAnalytics analytics;
    /**
     * Weak, so the handler does not keep the activity alive; every UI step first checks that the
     * activity is still present and neither finishing nor destroyed.
     */
    public WeakReference<Activity> activityRef;
    private PayUProgressDialog progressDialog;
    public String upiPackage;
    /**
     * True when txnParams selects PaymentOption.UPI_INTENT; it switches the verify post body
     * between the token/action form and the txnStatus form.
     */
    private boolean upiIntentOption;
    private UpiIntentCallback callback;
    private String merchantName;
    private String merchantVpa;
    private String referenceId;
    /**
     * Target URL for the POST in verifyTransaction, taken from the initiate response.
     */
    private String returnUrl;
    private String amount;
    /**
     * Session token from the initiate response, sent back in intent-mode verify requests.
     */
    private String token;
    public String txnParams;
    /**
     * At most one timeout is pending: launchPackage cancels the previous timer before scheduling,
     * and the VERIFY reply cancels it.
     */
    private Timer timeoutTimer;

    UpiIntentHandler(Activity activity, String txnParams) {
        this.activityRef = new WeakReference<>(activity);
        this.txnParams = txnParams;
        // The activity must implement UpiIntentCallback, or this cast throws ClassCastException.
        this.callback = (UpiIntentCallback)activity;
        this.upiIntentOption = UpiUtils.getPaymentOption(txnParams) == PaymentOption.UPI_INTENT;
        this.analytics = PayUAnalytics.getInstance(activity.getApplicationContext(), "local_cache_analytics");
    }

    /**
     * Sets only analytics; activityRef, callback and txnParams stay null.
     */
    public UpiIntentHandler(Context context) {
        this.analytics = PayUAnalytics.getInstance(context.getApplicationContext(), "local_cache_analytics");
    }

    /**
     * Opens pkg with an ACTION_VIEW upi URI in INR, built from the stored initiate fields and the
     * txnId in txnParams. The activity sees UPI_APP_REQUEST in onActivityResult. If the activity
     * is gone, neither the intent nor the timer is started.
     */
    final void launchPackage(String pkg) {
        Intent i = new Intent();
        i.setPackage(pkg);
        UpiLogger.log("Class Name: " + this.getClass().getCanonicalName() + "Package name Generic Intent " + pkg);
        i.setAction(Intent.ACTION_VIEW);
        // Fall back to the amount from the transaction params when the server sent none
        String amt = TextUtils.isEmpty(this.amount) ? UpiUtils.getParamValue(this.txnParams, "amount") : this.amount;
        // Merchant VPA, name and reference come from the initiate response, while txnId is read
        // from txnParams rather than from the response.
        String uri = UpiUtils.buildUpiUri(this.merchantVpa, this.merchantName, amt, UpiUtils.getParamValue(this.txnParams, "txnId"), this.referenceId, "INR");
        i.setData(Uri.parse(uri));
        // startActivityForResult needs a live activity, and the timer is armed only when the app
        // was actually launched.
        if (this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isFinishing() && !this.activityRef.get().isDestroyed()) {
            this.activityRef.get().startActivityForResult(i, UpiIntentActivity.UPI_APP_REQUEST);
            // Cancel an earlier timer so that a repeated launch leaves one pending timeout, not
            // two.
            if (this.timeoutTimer != null) {
                UpiUtils.cancelTimer(this.timeoutTimer);
            }

            // Give the UPI app 20 minutes to respond
            this.timeoutTimer = new Timer();
            TimeoutTask task = new TimeoutTask(this);
            this.timeoutTimer.schedule(task, 1200000L);
        }
    }

    /**
     * Shows the progress dialog, then POSTs the outcome to returnUrl under task id "VERIFY"; the
     * reply arrives in onPayuNetworkAsyncTaskResponse.
     */
    final void verifyTransaction(String txnStatus, String failureReason) {
        this.showProgressDialog();
        String verifyPostData;
        if (!this.upiIntentOption) {
            // Non-intent mode sends the raw status and reason.
            verifyPostData = "txnStatus=" + txnStatus + "&failureReason=" + failureReason;
        } else {
            String action;
            // Example: in intent mode, txnStatus "CANCEL" gives
            // "token=<token>&action=cancelTxn&failureReason=...", while "success" or any other
            // value falls through to action=finish.
            if (txnStatus.equalsIgnoreCase("cancel")) {
                action = "cancelTxn";
            } else if (txnStatus.equalsIgnoreCase("fail")) {
                action = "failTxn";
            } else {
                action = "finish";
            }

            verifyPostData = "token=" + this.token + "&action=" + action + "&failureReason=" + failureReason;
        }

        PayUNetworkAsyncTaskData networkAsyncTaskData = new PayUNetworkAsyncTaskData();
        networkAsyncTaskData.setHttpMethod("POST");
        networkAsyncTaskData.setPostData(verifyPostData);
        UpiLogger.log("Class Name: " + this.getClass().getCanonicalName() + "Verify Url " + this.returnUrl);
        UpiLogger.log("Class Name: " + this.getClass().getCanonicalName() + "Verify Postdata " + verifyPostData);
        networkAsyncTaskData.setUrl(this.returnUrl);
        (new PayUNetworkAsyncTask(this, "VERIFY")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, networkAsyncTaskData);
    }

    /**
     * Returns null, not an empty list, when the array is null or empty; an entry that is not an
     * object is skipped, and a missing name or package becomes an empty string through optString.
     */
    private static List<UpiApp> parseApps(JSONArray appsJSONArray) {
        List<UpiApp> apps;
        if (appsJSONArray != null && appsJSONArray.length() > 0) {
            apps = new ArrayList<>();
            for(int index = 0; index < appsJSONArray.length(); ++index) {
                try {
                    JSONObject app = appsJSONArray.getJSONObject(index);
                    apps.add(new UpiApp(app.optString("name"), null, app.optString("package")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            apps = null;
        }

        return apps;
    }

    /**
     * Reads result.status from the JSON. A missing "result" or "status", a non-object "result" or
     * unparsable text all yield "failure", which the VERIFY branch treats as a failed payment.
     */
    private static String parseStatus(String s) {
        String status;
        try {
            JSONObject result = new JSONObject(s);
            if (result.has("result")) {
                result = result.getJSONObject("result");
                if (result.has("status")) {
                    return result.getString("status");
                }
            }

            status = "failure";
        } catch (JSONException e) {
            e.printStackTrace();
            status = "failure";
        }

        return status;
    }

    /**
     * Same lookup as parseStatus, but for result.unmappedstatus; the value is used only for
     * analytics.
     */
    private static String parseUnmappedStatus(String s) {
        String unmappedStatus;
        try {
            JSONObject result = new JSONObject(s);
            if (result.has("result")) {
                result = result.getJSONObject("result");
                if (result.has("unmappedstatus")) {
                    return result.getString("unmappedstatus");
                }
            }

            unmappedStatus = "failure";
        } catch (JSONException e) {
            e.printStackTrace();
            unmappedStatus = "failure";
        }

        return unmappedStatus;
    }

    @Override
    public final void onPayuNetworkAsyncTaskResponse(String s, String taskId) {
        // Dismissed first, so the dialog shown by verifyTransaction closes whatever the outcome.
        if (this.progressDialog != null && this.progressDialog.isShowing() && this.activityRef.get() != null && !this.activityRef.get().isFinishing()) {
            this.progressDialog.dismiss();
        }

        if (taskId.equals("initiate")) {
            UpiLogger.log("Class Name: " + this.getClass().getCanonicalName() + "cbAsynTaskResponse: " + s);
            // A null body gives the callback null, as unparsable JSON does in the catch below.
            if (s == null) {
                this.callback.onInitiateResponse(null);
            } else {
                try {
                    JSONObject result = new JSONObject(s);
                    // Missing keys give empty strings through optString and 0 through optInt. The
                    // stored fields are what launchPackage and verifyTransaction later read.
                    this.merchantName = result.optString("merchantName");
                    this.returnUrl = result.optString("returnUrl");
                    this.merchantVpa = result.optString("merchantVpa");
                    this.referenceId = result.optString("referenceId");
                    this.amount = result.optString("amount");
                    String txnId = result.optString("txnId");
                    this.token = result.optString("token");
                    String upiPushDisabled = result.optString("upiPushDisabled");
                    String pushServiceUrl = result.optString("pushServiceUrl");
                    String upiServicePollInterval = result.optString("upiServicePollInterval");
                    String sdkUpiPushExpiry = result.optString("sdkUpiPushExpiry");
                    String sdkUpiVerificationInterval = result.optString("sdkUpiVerificationInterval");
                    String disableIntentSeamlessFailure = result.optString("disableIntentSeamlessFailure");
                    String intentSdkCombineVerifyAndPayButton = result.optString("intentSdkCombineVerifyAndPayButton");
                    JSONArray jsonApps = result.optJSONArray("apps");
                    List<UpiApp> apps = parseApps(jsonApps);
                    String vpaRegex = result.optString("vpaRegex");
                    String status = result.optString("result");
                    String msg = result.optString("message");
                    int code = result.optInt("status");
                    UpiInitiateResponse resultObj = new UpiInitiateResponse();
                    resultObj.merchantName = this.merchantName;
                    resultObj.merchantVpa = this.merchantVpa;
                    resultObj.referenceId = this.referenceId;
                    resultObj.returnUrl = this.returnUrl;
                    resultObj.amount = this.amount;
                    resultObj.token = this.token;
                    // Copied only when present and not the literal text "null"; otherwise the
                    // response keeps its own default.
                    if (!TextUtils.isEmpty(intentSdkCombineVerifyAndPayButton) && !intentSdkCombineVerifyAndPayButton.equalsIgnoreCase("null")) {
                        resultObj.intentSdkCombineVerifyAndPayButton = intentSdkCombineVerifyAndPayButton;
                    }

                    resultObj.disableIntentSeamlessFailure = disableIntentSeamlessFailure;
                    resultObj.txnId = txnId;
                    resultObj.apps = apps;
                    resultObj.vpaRegex = vpaRegex;
                    // Push and polling settings travel separately in a SocketPaymentResponse
                    // attached to the result.
                    SocketPaymentResponse socketPaymentResponse = new SocketPaymentResponse();
                    socketPaymentResponse.setUpiPushDisabled(upiPushDisabled);
                    socketPaymentResponse.setPushServiceUrl(pushServiceUrl);
                    socketPaymentResponse.setUpiServicePollInterval(upiServicePollInterval);
                    socketPaymentResponse.setSdkUpiPushExpiry(sdkUpiPushExpiry);
                    socketPaymentResponse.setSdkUpiVerificationInterval(sdkUpiVerificationInterval);
                    resultObj.socketPaymentResponse = socketPaymentResponse;
                    resultObj.result = status;
                    resultObj.message = msg;
                    resultObj.status = code;
                    this.callback.onInitiateResponse(resultObj);
                } catch (JSONException e) {
                    this.callback.onInitiateResponse(null);
                    e.printStackTrace();
                }
            }
        } else if (taskId.equals("VERIFY")) {
            // An empty extracted result is handled in the else branch as a failed transaction with
            // a null payload.
            String verifyResult = UpiUtils.getVerifyResult(s);
            UpiLogger.log("Class Name: " + this.getClass().getCanonicalName() + "Verify Result " + verifyResult);
            UpiLogger.log("Class Name: " + this.getClass().getCanonicalName() + "Verify Response " + s);
            if (!TextUtils.isEmpty(verifyResult)) {
                String txnStatus = parseStatus(verifyResult);
                String unmappedStatus = parseUnmappedStatus(verifyResult);
                if (this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isDestroyed() && !this.activityRef.get().isFinishing()) {
                    this.analytics.log(UpiUtils.getAnalyticsData(this.activityRef.get().getApplicationContext(), "trxn_status_upi_sdk", unmappedStatus, UpiUtils.getParamValue(this.txnParams, "key"), UpiUtils.getParamValue(this.txnParams, "txnId")));
                }

                // Only "success", in any case, counts as success; every other status, including
                // the "failure" default from parseStatus, reports failure with the raw result.
                if (txnStatus.equalsIgnoreCase("success")) {
                    // Callbacks are skipped when no upiCallback is registered, but the timer
                    // cancel and the finish below still run.
                    if (UpiSdkHolder.SINGLETON.upiCallback != null) {
                        UpiSdkHolder.SINGLETON.upiCallback.onPaymentSuccess(verifyResult, null);
                    }
                } else if (UpiSdkHolder.SINGLETON.upiCallback != null) {
                    UpiSdkHolder.SINGLETON.upiCallback.onPaymentFailure(verifyResult, null);
                }
            } else {
                UpiLogger.log("Class Name: " + this.getClass().getCanonicalName() + "Status Failure PaymentHandler upisdk ");
                if (this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isDestroyed() && !this.activityRef.get().isFinishing()) {
                    this.analytics.log(UpiUtils.getAnalyticsData(this.activityRef.get().getApplicationContext(), "trxn_status_upi_sdk", "failure_transaction", UpiUtils.getParamValue(this.txnParams, "key"), UpiUtils.getParamValue(this.txnParams, "txnId")));
                }

                if (UpiSdkHolder.SINGLETON.upiCallback != null) {
                    UpiSdkHolder.SINGLETON.upiCallback.onPaymentFailure(null, null);
                }
            }

            // Cancelling stops TimeoutTask from logging an intent timeout after the outcome is
            // known.
            if (this.timeoutTimer != null) {
                UpiUtils.cancelTimer(this.timeoutTimer);
            }

            // The activity is finished after every verify reply, success or failure.
            if (this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isDestroyed() && !this.activityRef.get().isFinishing()) {
                this.activityRef.get().finish();
            }
        }

    }

    /**
     * Creates the dialog once and reuses it; setCancelable(false) keeps the user from dismissing
     * it while a request runs. Nothing is shown once the activity is gone.
     */
    final void showProgressDialog() {
        if (this.activityRef != null && this.activityRef.get() != null && !this.activityRef.get().isFinishing() && !this.activityRef.get().isDestroyed()) {
            if (this.progressDialog == null) {
                this.progressDialog = new PayUProgressDialog(this.activityRef.get(), UpiSdkHolder.SINGLETON.customProgressView);
            }

            this.progressDialog.setCancelable(false);
            // Without a custom view the default PayU dialog settings apply
            if (UpiSdkHolder.SINGLETON.customProgressView == null) {
                this.progressDialog.setPayUDialogSettings(this.activityRef.get());
            }

            this.progressDialog.show();
        }

    }
}
