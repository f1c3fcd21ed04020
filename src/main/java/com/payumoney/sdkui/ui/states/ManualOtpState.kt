/*
 * Shows the OTP entry step, where the user types the one-time password by hand and the step asks
 * for it to be verified. createUi must run first: it inflates the layout, stores the activity in
 * the shared context, attaches the text watcher and wires the resend link. As the user types,
 * afterTextChanged calls validateOtp, which sets isOtpValid, reports VALID_OTP_ENTERED or
 * INVALID_OTP_ENTERED, and so decides whether the payment button is enabled. The controller then
 * passes maps to executeCurrentStateTask to show the sent message, start verification or show a
 * failure.
 */
package com.payumoney.sdkui.ui.states

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.payumoney.core.PayUmoneyConstants
import com.payumoney.sdkui.R
import com.payumoney.sdkui.ui.models.NitroAuthAction
import com.payumoney.sdkui.ui.models.NitroAuthStates
import com.payumoney.sdkui.ui.utils.CustomTextWatcher
import com.payumoney.sdkui.ui.utils.CustomTextWatcherListener
import com.payumoney.sdkui.ui.utils.Utils

class ManualOtpState : NitroAuthState(), CustomTextWatcherListener {

    private var otpSentMessageView: TextView? = null
    private var resendOtpView: TextView? = null
    private var otpEditText: TextInputEditText? = null
    private var otpInputLayout: TextInputLayout? = null
    private var otpContainer: LinearLayout? = null
    private var errorView: TextView? = null
    /**
     * Starts false, so the payment button stays disabled until validateOtp sees at least four
     * typed characters.
     */
    private var isOtpValid: Boolean = false

    override fun enablePaymentButton(): Boolean {
        return isOtpValid
    }

    /**
     * VERIFY_OTP and VERIFY_FAILED keep this same instance so the typed OTP and the error display
     * survive; any other action except OTP_VERIFIED and AUTH_BLOCKED restarts with a fresh
     * ManualOtpState.
     */
    override fun goToNextState(action: NitroAuthAction): NitroAuthState? {
        return when (action) {
            NitroAuthAction.VERIFY_OTP -> {
                this
            }
            NitroAuthAction.VERIFY_FAILED -> {
                this
            }
            NitroAuthAction.OTP_VERIFIED -> {
                VerifiedState()
            }
            NitroAuthAction.AUTH_BLOCKED -> {
                AuthBlockedState()
            }
            else -> {
                ManualOtpState()
            }
        }
    }

    override fun createUi(activity: Activity): View {
        val v = activity.layoutInflater.inflate(R.layout.layout_manual_otp_state, null)
        // Stored before anything else because showErrorMessage, hideErrorMessage and verifyOtp all
        // read context for resources and dialogs.
        context = activity
        otpSentMessageView = v.findViewById(R.id.tv_otp_sent_message)
        resendOtpView = v.findViewById(R.id.tv_resend_otp)
        otpEditText = v.findViewById(R.id.etEnterOtp)
        otpEditText?.addTextChangedListener(CustomTextWatcher(otpEditText, this))
        otpInputLayout = v.findViewById(R.id.etEnterOtpLayout)
        otpContainer = v.findViewById(R.id.ll_enter_otp)
        otpContainer?.background =
            activity.resources.getDrawable(R.drawable.bg_enter_otp_default)
        errorView = v.findViewById(R.id.tv_error_view)
        // INVISIBLE rather than GONE keeps the error row's space, so the layout does not jump when
        // an error appears.
        errorView?.visibility = View.INVISIBLE

        resendOtpView?.setOnClickListener {
            // Passes no data; the listener decides how to request a new OTP.
            nitroAuthStateListener?.onActionPerformed(NitroAuthAction.RESEND_OTP, null)
        }
        return v
    }

    override val nitroAuthStateName: NitroAuthStates
        get() = NitroAuthStates.MANUAL_OTP_STATE

    /**
     * The three keys are checked separately, in this order, so a single map can set the sent
     * message, start verification and show a failure message together.
     */
    override fun executeCurrentStateTask(data: Map<String?, Any?>?) {
        if (data != null &&
            data.containsKey(PayUmoneyConstants.OTP_SENT_MESSAGE)
        ) {
            val otpSentMessageTemplate = data[PayUmoneyConstants.OTP_SENT_MESSAGE] as String
            otpSentMessageView?.text = Utils.getFormattedMessage( context?.applicationContext, otpSentMessageTemplate)
        }

        if (data != null &&
            data.containsKey(PayUmoneyConstants.VERIFY_OTP)
        ) {
            val isValidOtp = data[PayUmoneyConstants.VERIFY_OTP] as Boolean
            // Verification starts only when VERIFY_OTP is true and a "paymentId" entry is present.
            // A paymentId that is not a String becomes null, and verifyOtp then takes its default
            // error path.
            if (isValidOtp && data.containsKey("paymentId")){
                val paymentId = data["paymentId"] as? String
                val otp = otpEditText?.text.toString()
                onVerifyBtnClick(otp, paymentId)
            }
        }

        if(data != null && data.containsKey(PayUmoneyConstants.VERIFICATION_FAILED_MESSAGE)){
            showErrorMessage(data[PayUmoneyConstants.VERIFICATION_FAILED_MESSAGE] as? String)
        }
    }

    /**
     * An empty field shows the error styling with no text instead of calling the API; any other
     * text goes to verifyOtp together with the context stored by createUi.
     */
    private fun onVerifyBtnClick(otp: String?, paymentId: String?) {
        if (otp.isNullOrEmpty()){
            showErrorMessage(null)
        } else {
            verifyOtp(context, paymentId, otp)
        }
    }

    /**
     * Error display swaps the container background to the error drawable and shows errorView;
     * hideErrorMessage undoes both.
     */
    private fun showErrorMessage(message: String?) {
        otpContainer?.background =
            context?.resources?.getDrawable(R.drawable.bg_enter_otp_error)
        errorView?.text = message
        errorView?.visibility = View.VISIBLE
    }

    private fun hideErrorMessage() {
        otpContainer?.background =
            context?.resources?.getDrawable(R.drawable.bg_enter_otp_default)
        errorView?.visibility = View.INVISIBLE
    }

    override fun afterTextChanged(view: View?, text: String?) {
        when (view?.id) {
            R.id.etEnterOtp -> {
                // Only the OTP field is handled; events from any other view id are ignored.
                validateOtp(text!!)
            }
        }
    }

    /**
     * Only a minimum length is checked. For example, "123" is invalid and disables the button,
     * while "1234" or longer hides any shown error and marks the OTP valid.
     */
    private fun validateOtp(otp: String){
        if (otp.length >= 4){
            hideErrorMessage()
            isOtpValid = true
            nitroAuthStateListener?.onActionPerformed(NitroAuthAction.VALID_OTP_ENTERED, null)
        } else {
            isOtpValid = false
            nitroAuthStateListener?.onActionPerformed(NitroAuthAction.INVALID_OTP_ENTERED, null)
        }
    }

    override val checkoutScreenButtonText: String
        get() = "VERIFY OTP"
}
