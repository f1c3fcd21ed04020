/*
 * Timer task scheduled by UpiIntentHandler.launchPackage for when the UPI app has not answered in
 * time. It reads the handler's public activityRef, analytics and txnParams, and only records an
 * intent-timeout analytics event; it neither finishes the activity nor calls a payment callback.
 */
package com.payu.upisdk.upiintent;

import com.payu.upisdk.util.UpiUtils;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {
    final UpiIntentHandler handler;

    TimeoutTask(UpiIntentHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        // Timer tasks run off the UI thread, so the logging is posted to the activity's UI thread,
        // and it is skipped entirely once the activity is gone.
        if (this.handler.activityRef != null && this.handler.activityRef.get() != null && !this.handler.activityRef.get().isFinishing() && !this.handler.activityRef.get().isDestroyed()) {
            this.handler.activityRef.get().runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (TimeoutTask.this.handler.analytics != null) {
                        TimeoutTask.this.handler.analytics.log(UpiUtils.getAnalyticsData(TimeoutTask.this.handler.activityRef.get().getApplicationContext(), "intent_timeout_failure", "intent_response_timed_out", UpiUtils.getParamValue(TimeoutTask.this.handler.txnParams, "key"), UpiUtils.getParamValue(TimeoutTask.this.handler.txnParams, "txnId")));
                    }
                }
            });
        }

    }
}
