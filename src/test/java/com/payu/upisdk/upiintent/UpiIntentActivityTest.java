/*
 * Runs the UPI intent payment activity against PaymentServer on the loopback address. The test
 * class itself is the payment callback: it is set on UpiSdkHolder.SINGLETON, and each outcome is
 * appended to results with a success or failure prefix. launch posts transaction params to the
 * initiate URL and blocks until the activity has started the chosen UPI app for a result. answer
 * then feeds that app a reply, waits for the callback and checks that the activity finishes. The
 * tests cover the content of the launch URI, how the app's reply is verified and mapped, and what
 * happens with unreadable replies, the timeout task and an initiate request that fails.
 */
package com.payu.upisdk.upiintent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.payu.upisdk.UpiSdkHolder;
import com.payu.upisdk.callbacks.UpiPaymentCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Await;
import standin.PaymentServer;

@RunWith(RobolectricTestRunner.class)
public class UpiIntentActivityTest implements UpiPaymentCallback {
    /**
     * Callbacks append here, and answer removes the oldest entry, so several payments in one test
     * are read back in order.
     */
    private final List<String> results = new ArrayList<>();

    /** Starts a payment of the transaction and waits until the UPI app is opened with it. */
    private UpiIntentActivity launch(String txnId) throws Exception {
        PaymentServer.start();
        // Outcomes reach this class only through the holder's callback field, so it is set before
        // the activity is built.
        UpiSdkHolder.SINGLETON.upiCallback = this;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpiIntentActivity.class)
                .putExtra(UpiIntentActivity.EXTRA_TXN_PARAMS, "key=k1&txnId=" + txnId + "&amount=250.00&pg=UPI&bankcode=INTENT")
                .putExtra(UpiIntentActivity.EXTRA_INITIATE_URL, "http://127.0.0.1:" + PaymentServer.PORT + "/upi/initiate")
                .putExtra(UpiIntentActivity.EXTRA_PACKAGE, "com.phonepe.app");
        UpiIntentActivity activity = Robolectric.buildActivity(UpiIntentActivity.class, intent).setup().get();
        // The initiate request is asynchronous, so the UPI app intent only appears after the
        // server has answered.
        Await.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return activity;
    }

    private String answer(UpiIntentActivity activity, Intent upiAppResult) {
        // Taking the started intent and passing it to receiveResult delivers the reply to the
        // activity as the result of that very start.
        Intent upiApp = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(upiApp, Activity.RESULT_OK, upiAppResult);
        Await.until(() -> !results.isEmpty());
        assertTrue(activity.isFinishing());
        return results.remove(0);
    }

    @Test
    public void upiAppIsLaunchedAndItsAnswerVerified() throws Exception {
        UpiIntentActivity activity = launch("T901");
        Intent upiApp = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("com.phonepe.app", upiApp.getPackage());
        Uri uri = upiApp.getData();
        assertEquals("upi://pay", uri.getScheme() + "://" + uri.getAuthority());
        assertEquals("alrotix@upi", uri.getQueryParameter("pa"));
        assertEquals("250.00", uri.getQueryParameter("am"));
        assertEquals("T901", uri.getQueryParameter("tid"));
        assertEquals(activity.initiateResponse.referenceId, uri.getQueryParameter("tr"));

        // The app reports SUCCESS, but T901 was never marked paid on the server, so verification
        // turns it into a failure with unmappedstatus "finish": the app's word alone does not make
        // a payment succeed.
        String result = answer(activity, new Intent().putExtra("Status", "SUCCESS"));
        assertTrue(result, result.startsWith("failure {\"result\":{\"status\":\"failure\",\"unmappedstatus\":\"finish\""));
        // The handler's timeout timer is read by reflection; Timer.schedule throws
        // IllegalStateException once the timer is cancelled, which shows the timeout was stopped
        // when the payment ended.
        Field timer = UpiIntentHandler.class.getDeclaredField("timeoutTimer");
        timer.setAccessible(true);
        assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(activity.handler)).schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));
    }

    @Test
    public void verifyMapsTheAppsAnswer() throws Exception {
        // A null reply maps to cancelTxn and a FAILURE reply to failTxn; only after the server
        // marks T904 paid does a SUCCESS reply end in a success callback.
        assertTrue(answer(launch("T902"), null).contains("\"unmappedstatus\":\"cancelTxn\""));
        assertTrue(answer(launch("T903"), new Intent().putExtra("Status", "FAILURE")).contains("\"unmappedstatus\":\"failTxn\""));
        PaymentServer.start().markPaid("T904");
        assertTrue(answer(launch("T904"), new Intent().putExtra("Status", "SUCCESS")).startsWith("success "));
    }

    @Test
    public void unreadableRepliesFailAndTimeoutIsLogged() throws Exception {
        UpiIntentActivity activity = launch("T905");
        // The initiate reply is read leniently: a missing merchant name becomes "", the string
        // "null" becomes null, and a missing apps list stays null.
        activity.handler.onPayuNetworkAsyncTaskResponse("{\"status\":0,\"intentSdkCombineVerifyAndPayButton\":\"null\"}", "initiate");
        assertEquals("", activity.initiateResponse.merchantName);
        assertNull(activity.initiateResponse.intentSdkCombineVerifyAndPayButton);
        assertNull(activity.initiateResponse.apps);

        // Running the timeout task by hand and draining the looper records an
        // intent_timeout_failure event in the "local_cache_analytics" preferences under "events".
        new TimeoutTask(activity.handler).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSharedPreferences("local_cache_analytics", 0).getString("events", "")
                .contains("intent_timeout_failure"));

        // A verify reply that is not JSON is passed on unchanged in the failure callback, while an
        // initiate reply that is not JSON clears initiateResponse and reports failure with a null
        // response.
        activity.handler.onPayuNetworkAsyncTaskResponse("<html>busy</html>", "VERIFY");
        assertEquals("failure <html>busy</html>", results.remove(0));
        activity.handler.onPayuNetworkAsyncTaskResponse("not json", "initiate");
        assertNull(activity.initiateResponse);
        assertEquals("failure null", results.remove(0));

        // A failed initiate request ends the payment too.
        UpiIntentActivity unreached = Robolectric.buildActivity(UpiIntentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UpiIntentActivity.class).putExtra(UpiIntentActivity.EXTRA_INITIATE_URL, "http://127.0.0.1:9/upi/initiate")).setup().get();
        // This activity gets only an initiate URL whose request fails, and it still reports a
        // failure and finishes.
        Await.until(() -> !results.isEmpty());
        assertEquals("failure null", results.remove(0));
        assertTrue(unreached.isFinishing());
    }

    @Override
    public void onPaymentSuccess(String payuResponse, String merchantResponse) {
        results.add("success " + payuResponse);
    }

    @Override
    public void onPaymentFailure(String payuResponse, String merchantResponse) {
        results.add("failure " + payuResponse);
    }
}
