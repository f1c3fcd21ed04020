/*
 * Pulls a one-time password out of incoming SMS broadcasts and sends it on inside the app as a
 * local broadcast. onReceive handles two kinds of intent: the Play services SMS Retriever action,
 * whose extras carry a Status and the whole message, and the action named by
 * PayUmoneyConstants.INTENT_FILTER_RECEIVE_SMS, whose "pdus" extra is decoded into SmsMessage
 * objects. Both paths end in broadcastOtp, which runs extractOtp with the configured otpLength. On
 * a match it sends ACTION_AUTO_READ_OTP, the action AutoReadOtpState listens for, using the
 * context kept from onReceive.
 */
package com.payumoney.sdkui.ui.listeners

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.SmsMessage
import android.text.TextUtils
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.payumoney.core.PayUmoneyConstants
import com.payumoney.core.utils.SdkLogger

/**
 * Listener of Otp sms as soon as Otp sms received this receive onReceive method will get called.
 */
class OtpSmsReceiver : BroadcastReceiver {
    private var receiverContext: Context? = null
    private val logTag = OtpSmsReceiver::class.java.simpleName
    private var smsReceiverName: String? = null
    /**
     * Stays 0 with the no-argument constructor, and then extractOtp can only return an empty
     * string, so nothing is ever broadcast.
     */
    private var otpLength: Int = 0

    constructor()

    constructor(smsReceiverName: String, otpLength: Int) : this() {
        if (otpLength <= 0) {
            throw Exception("otpLength should be greater than 0")
        }
        this.smsReceiverName = smsReceiverName
        this.otpLength = otpLength
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        receiverContext = context

        SdkLogger.d("Otp received, intent --> $intent")

        if (intent == null) {
            throw NullPointerException()
        } else if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.action)) {
            val extras = intent.extras
            val status = extras!![SmsRetriever.EXTRA_STATUS] as Status

            // Only a SUCCESS status has its message text read; timeouts and other codes are
            // dropped silently.
            if (status.statusCode == CommonStatusCodes.SUCCESS) {
                val otp = extras[SmsRetriever.EXTRA_SMS_MESSAGE] as String
                broadcastOtp(otp)
            }
        } else if (PayUmoneyConstants.INTENT_FILTER_RECEIVE_SMS == intent.action) {
            val extras = intent.extras
            if (extras != null) {
                try {
                    val smsExtraData = extras["pdus"] as Array<Any>
                    if (smsExtraData.isNotEmpty()) {
                        var senderNum: String
                        var message: String
                        // Each PDU is parsed and broadcast on its own, so one intent can send
                        // several OTPs.
                        for (smsExtra in smsExtraData) {
                            val smsMessage = SmsMessage.createFromPdu(smsExtra as ByteArray)

                            senderNum = smsMessage.displayOriginatingAddress

                            message = smsMessage.displayMessageBody
                            // Keeps the text between the first and second colon and drops its last
                            // character, so "Code: 4821." gives " 4821". A body with no colon
                            // throws here, and the catch below only logs it.
                            message = message.split(":")[1]
                            message = message.substring(0, message.length - 1)

                            Log.d(logTag, "senderNum: $senderNum")

                            broadcastOtp(message)
                        }
                    }
                } catch (e: Exception) {
                    Log.e(logTag, "Exception smsReceiver$e")
                }
            }
        }
    }

    /**
     * Sends the otp to {@link com.payumoney.sdkui.ui.states.AutoReadOtpState}
     *
     * @param message complete sms containing otp
     */
    private fun broadcastOtp(message: String?) {
        SdkLogger.d("Otp message received")
        val otp = if (!TextUtils.isEmpty(message)) extractOtp(message!!, otpLength) else ""
        if (!TextUtils.isEmpty(otp)) {
            SdkLogger.d("Broadcasting OTP")
            val intent = Intent(PayUmoneyConstants.ACTION_AUTO_READ_OTP)
            intent.putExtra(PayUmoneyConstants.INTENT_EXTRA_AUTO_OTP, otp)
            LocalBroadcastManager.getInstance(receiverContext!!).sendBroadcast(intent)
        }
    }

    /**
     * Extract the otp from the sms
     *
     * @param message    complete sms containing otp
     * @param otpLength  expected length of the otp
     * @return only otp after extracting
     */
    private fun extractOtp(message: String, otpLength: Int): String {

        // Splits on runs of non-digits and returns the first digit run of exactly otpLength
        // characters: "OTP 123456, ref 78" gives ["", "123456", "78"], so length 6 returns
        // "123456" while length 4 returns "".
        val splitsValues = message.split("\\D+".toRegex())

        if (splitsValues.isNotEmpty()) {
            for (splitsValue in splitsValues) {
                if (splitsValue.length == otpLength) {
                    return splitsValue
                }
            }
        }
        return ""
    }
}
