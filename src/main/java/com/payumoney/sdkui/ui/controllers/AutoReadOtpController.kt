package com.payumoney.sdkui.ui.controllers

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.payumoney.core.PayUmoneyConstants
import com.payumoney.sdkui.ui.listeners.OtpSmsReceiver

/**
 * Listens for the OTP SMS: through the SMS retriever when the payment has an SMS hash, else
 * through the incoming SMS broadcast (RECEIVE_SMS permission).
 */
class AutoReadOtpController(private val activity: Activity) {
    private var receiver: OtpSmsReceiver? = null
    private val otpLength = 6

    fun registerSmsReceiver() {
        SmsRetriever.getClient(activity).startSmsRetriever()
        // The retriever is started before its receiver is registered.
        register(OtpSmsReceiver("SmsRetriever", otpLength), SmsRetriever.SMS_RETRIEVED_ACTION)
    }

    fun registerTraditionalReceiver() {
        register(OtpSmsReceiver("SmsReceiver", otpLength), PayUmoneyConstants.INTENT_FILTER_RECEIVE_SMS)
    }

    fun unregisterSmsReceiver() {
        // This does nothing when no receiver is registered, so calling it twice is harmless.
        receiver?.let { activity.unregisterReceiver(it) }
        receiver = null
    }

    private fun register(smsReceiver: OtpSmsReceiver, action: String) {
        // At most one receiver is registered at a time; the previous one is dropped before the new
        // one goes in.
        unregisterSmsReceiver()
        receiver = smsReceiver
        // Both broadcasts come from outside the app.
        if (Build.VERSION.SDK_INT >= 33) {
            // Context.RECEIVER_EXPORTED exists only from API 33, so older versions use the plain
            // call.
            activity.registerReceiver(smsReceiver, IntentFilter(action), Context.RECEIVER_EXPORTED)
        } else {
            activity.registerReceiver(smsReceiver, IntentFilter(action))
        }
    }
}
