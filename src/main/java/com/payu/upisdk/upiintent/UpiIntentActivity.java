/*
 * Runs as a short flow. onCreate posts the transaction params to the initiate URL on a thread
 * pool, and the handler receives that answer. onInitiateResponse then either reports failure and
 * closes, or opens the chosen UPI app. The app's result comes back in onActivityResult and is
 * handed to the handler for verification. One handler serves all three steps and carries the UPI
 * package.
 */
package com.payu.upisdk.upiintent;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.payu.socketverification.bean.PayUNetworkAsyncTaskData;
import com.payu.socketverification.core.PayUNetworkAsyncTask;
import com.payu.upisdk.UpiSdkHolder;
import com.payu.upisdk.callbacks.UpiIntentCallback;

/**
 * Pays one UPI intent transaction: initiates it at EXTRA_INITIATE_URL with EXTRA_TXN_PARAMS,
 * opens the UPI app EXTRA_PACKAGE with the answer, and has the result verified. The outcome goes
 * to UpiSdkHolder's upiCallback, and the screen closes.
 */
public class UpiIntentActivity extends Activity implements UpiIntentCallback {
    public static final String EXTRA_TXN_PARAMS = "txn_params";
    public static final String EXTRA_INITIATE_URL = "initiate_url";
    public static final String EXTRA_PACKAGE = "package";
    /**
     * onActivityResult ignores results that come back under any other request code.
     */
    static final int UPI_APP_REQUEST = 101;

    UpiIntentHandler handler;
    UpiInitiateResponse initiateResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String txnParams = getIntent().getStringExtra(EXTRA_TXN_PARAMS);
        handler = new UpiIntentHandler(this, txnParams);
        handler.upiPackage = getIntent().getStringExtra(EXTRA_PACKAGE);
        // The progress is shown before the request goes out, so the wait is visible.
        handler.showProgressDialog();
        PayUNetworkAsyncTaskData initiate = new PayUNetworkAsyncTaskData();
        initiate.setHttpMethod("POST");
        initiate.setPostData(txnParams);
        initiate.setUrl(getIntent().getStringExtra(EXTRA_INITIATE_URL));
        // The handler is the task's listener for the "initiate" request.
        new PayUNetworkAsyncTask(handler, "initiate").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, initiate);
    }

    @Override
    public void onInitiateResponse(UpiInitiateResponse response) {
        initiateResponse = response;
        // A null answer or any non-zero status counts as failure; the message, if there is one,
        // goes to the callback with a null merchant response.
        if (response == null || response.status != 0) {
            // The callback is optional, but the screen closes either way.
            if (UpiSdkHolder.SINGLETON.upiCallback != null) {
                UpiSdkHolder.SINGLETON.upiCallback.onPaymentFailure(response == null ? null : response.message, null);
            }
            finish();
        } else {
            handler.launchPackage(handler.upiPackage);
        }
    }

    /** The UPI app answers with its Status extra (SUCCESS or FAILURE); no answer is a cancel. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != UPI_APP_REQUEST) {
            return;
        }
        // A missing Status extra, with or without data, is treated as a cancel.
        if (data == null || data.getStringExtra("Status") == null) {
            handler.verifyTransaction("cancel", "cancelled by the payer");
        } else if ("SUCCESS".equalsIgnoreCase(data.getStringExtra("Status"))) {
            handler.verifyTransaction("success", "");
        } else {
            // Any Status other than SUCCESS, in any letter case, is a failure; String.valueOf
            // turns a missing response extra into the text "null".
            handler.verifyTransaction("fail", String.valueOf(data.getStringExtra("response")));
        }
    }
}
