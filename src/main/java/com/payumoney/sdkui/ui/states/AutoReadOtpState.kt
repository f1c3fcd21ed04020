package com.payumoney.sdkui.ui.states

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.payumoney.core.PayUmoneyConstants
import com.payumoney.core.utils.SdkLogger
import com.payumoney.sdkui.R
import com.payumoney.sdkui.ui.controllers.AutoReadOtpController
import com.payumoney.sdkui.ui.models.NitroAuthAction
import com.payumoney.sdkui.ui.models.NitroAuthStates

/**
 * Receive otp start 60s timer after that automatically switch to manual otp screen
 */
class AutoReadOtpState : NitroAuthState() {

    private var tvCount: TextView? = null
    private var timerRemaining: Int = 0
    private var timerProgress: Int = 0
    private var timerProgressIncrement: Int = 0
    private var otpHandler: Handler? = null
    private var otpTimerRunnable: Runnable? = null
    private var circularProgressBar: ProgressBar? = null
    private var otpBroadcastReceiver: BroadcastReceiver? = null
    private var autoReadOtpController: AutoReadOtpController? = null
    private var paymentId: String? = null

    /**
     * Must agree with otpTimeoutText, which is shown before the first tick.
     */
    private val otpTimeoutSeconds = 60
    private val otpTimeoutText = "60"

    override val nitroAuthStateName: NitroAuthStates
        get() = NitroAuthStates.AUTO_READ_OTP_STATE

    override fun enablePaymentButton(): Boolean {
        return false
    }

    override fun executeCurrentStateTask(data: Map<String?, Any?>?) {

        // Without a paymentId no timer or receiver is started, and the default error handling runs
        // instead.
        if (data != null && data.containsKey("paymentId") && (data["paymentId"] as? String) != null) {
            paymentId = data["paymentId"] as? String

            SdkLogger.d("Payment id received, paymentId = $paymentId")

            /**
             * Set default timeout
             */
            tvCount!!.text = otpTimeoutText

            /**
             * Starts otp auto detection timer
             */
            startOtpReadTimer(otpTimeoutSeconds, 0, 100 / otpTimeoutSeconds)

            /**
             * Register receiver for the auto read otp broadcast
             */
            registerReceiver()

            SdkLogger.d("isSmsHashAvailable() --> ${hasSmsHash()}")

            // Chooses which SMS receiver the controller registers; both deliver the OTP through
            // the local broadcast registered above.
            if (hasSmsHash()) {
                autoReadOtpController!!.registerSmsReceiver()
            } else {
                autoReadOtpController!!.registerTraditionalReceiver()
            }

        } else {

            SdkLogger.d("Payment id not supplied")

            handleDefaultErrorCase()
        }
    }

    override val checkoutScreenButtonText: String
        get() = "CONTINUE"

    /**
     * Must run before executeCurrentStateTask, which dereferences tvCount, context and
     * autoReadOtpController with !!.
     */
    override fun createUi(activity: Activity): View {

        val inflatedView = activity.layoutInflater.inflate(R.layout.layout_auto_read_otp_state, null)

        autoReadOtpController = AutoReadOtpController(activity)

        tvCount = inflatedView.findViewById(R.id.count)
        circularProgressBar = inflatedView.findViewById(R.id.custom_circular_pb_id)
        context = activity
        inflatedView.findViewById<TextView>(R.id.tv_enter_otp_manually).setOnClickListener { enterOtpManually() }

        return inflatedView
    }

    /**
     * Handles what to do in response to received broadcast
     *
     * @param intent broadcast carrying the auto read otp
     */
    private fun handleOtpBroadcast(intent: Intent) {
        // OtpSmsReceiver only broadcasts a non-empty OTP under this extra, so it is asserted
        // non-null.
        val otp: String = intent.getStringExtra(PayUmoneyConstants.INTENT_EXTRA_AUTO_OTP)!!
        SdkLogger.d("Broadcast received")
        verifyOtp(context, paymentId, otp)
    }

    /**
     * Register for the broadcasts received from auto read receive listener
     */
    fun registerReceiver() {
        otpBroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                handleOtpBroadcast(intent)
            }
        }
        LocalBroadcastManager.getInstance(context!!).registerReceiver(otpBroadcastReceiver!!, IntentFilter(PayUmoneyConstants.ACTION_AUTO_READ_OTP))
    }

    /**
     * UnRegisters for the broadcasts
     */
    fun unRegisterReceiver() {

        /**
         * Unregisters sms receiver used to listen to sms
         */
        autoReadOtpController!!.unregisterSmsReceiver()
        // Guarded and nulled so a repeated call does not unregister the local receiver twice.
        if (otpBroadcastReceiver != null) {
            SdkLogger.d("mAutoOtpSMSReceiveListener unRegistered")
            LocalBroadcastManager.getInstance(context!!).unregisterReceiver(otpBroadcastReceiver!!)
            otpBroadcastReceiver = null
        }
    }

    /**
     * Restarts the timer from its saved state
     */
    fun startTimer() {
        // Resumes from the fields each tick updates, so a stopped timer continues from its
        // remaining seconds and progress instead of restarting at 60.
        startOtpReadTimer(timerRemaining, timerProgress, timerProgressIncrement)
    }

    /**
     * Starts the timer which keeps updating the UI text and progress bar after every second
     *
     * @param otpTimer               seconds remaining
     * @param timerProgress          initial progress of the progress bar
     * @param timerProgressIncrement progress added every second
     */
    fun startOtpReadTimer(otpTimer: Int, timerProgress: Int, timerProgressIncrement: Int) {

        // A fresh Handler is created on each start, because stopTimer sets the field to null.
        otpHandler = Handler()

        circularProgressBar?.rotation = -360f
        this.timerProgress = timerProgress
        circularProgressBar?.progress = timerProgress
        this.timerProgressIncrement = timerProgressIncrement
        this.timerRemaining = otpTimer
        otpTimerRunnable = Runnable {
            timerRemaining -= 1
            this.timerProgress = this.timerProgress + this.timerProgressIncrement
            circularProgressBar?.progress = this.timerProgress
            tvCount?.text = timerRemaining.toString()

            SdkLogger.d("Time remaining : > $timerRemaining")

            // enterOtpManually calls stopTimer, which nulls otpHandler, so the re-post below is
            // skipped and the countdown ends at 0.
            if (timerRemaining == 0) {
                SdkLogger.d("Time Over...")
                enterOtpManually()
            }

            if (otpHandler != null) {
                otpHandler?.postDelayed(otpTimerRunnable!!, 1000)
            }
        }

        otpHandler!!.postDelayed(otpTimerRunnable!!, 1000)
    }

    /**
     * Stops the otp read timer
     */
    fun stopTimer() {
        SdkLogger.d("Stop timer...")
        if (otpHandler != null) {
            if (otpTimerRunnable != null) {
                otpHandler?.removeCallbacks(otpTimerRunnable!!)
                otpTimerRunnable = null
            }
            otpHandler = null
        }
    }

    /**
     * This method invokes when either user explicitly clicks on enter otp button or on otp read timer is completed
     */
    fun enterOtpManually() {
        // The timer is stopped first so no further tick can call enterOtpManually again while the
        // receivers are being removed.
        stopTimer()
        unRegisterReceiver()
        nitroAuthStateListener?.onActionPerformed(NitroAuthAction.ENTER_MANUALLY, null)
    }


    override fun goToNextState(action: NitroAuthAction): NitroAuthState? {
        return when (action) {

            // Any action not listed falls back to manual entry.
            NitroAuthAction.ENTER_MANUALLY -> ManualOtpState()

            NitroAuthAction.OTP_VERIFIED -> VerifiedState()

            NitroAuthAction.AUTH_BLOCKED -> AuthBlockedState()

            else -> ManualOtpState()
        }
    }
}
