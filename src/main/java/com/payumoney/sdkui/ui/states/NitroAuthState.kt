/*
 * Provides the shared base for each step of the account authentication flow, plus the OTP
 * verification call and a progress dialog. Each subclass builds its own view, names itself, says
 * whether the payment button is enabled and maps an action to the next state. verifyOtp shows a
 * non-cancelable dialog and sends the request to PayUmoneySDK with this object as the callback.
 * The callbacks close the dialog and turn the result into an action for nitroAuthStateListener:
 * OTP_VERIFIED with the saved cards, VERIFY_FAILED with the server message, or AUTH_BLOCKED. The
 * context field must be set, normally by createUi, before the default error path can add its
 * message.
 */
package com.payumoney.sdkui.ui.states

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.payumoney.core.PayUmoneyConstants
import com.payumoney.core.PayUmoneySDK
import com.payumoney.core.entity.CardDetail
import com.payumoney.core.listener.OnVerifyNitroOtpListener
import com.payumoney.core.response.ErrorResponse
import com.payumoney.sdkui.R
import com.payumoney.sdkui.ui.listeners.NitroAuthStateListener
import com.payumoney.sdkui.ui.models.NitroAuthAction
import com.payumoney.sdkui.ui.models.NitroAuthStates

abstract class NitroAuthState : OnVerifyNitroOtpListener {

    /**
     * Receives every action this state reports; when it is null, actions are silently dropped.
     */
    var nitroAuthStateListener: NitroAuthStateListener? = null
    var context: Activity? = null

    abstract fun createUi(activity: Activity): View?
    abstract fun goToNextState(action: NitroAuthAction): NitroAuthState?
    abstract val nitroAuthStateName: NitroAuthStates
    abstract val checkoutScreenButtonText: String?
    abstract fun enablePaymentButton(): Boolean
    abstract fun executeCurrentStateTask(data: Map<String?, Any?>?)
    var dialog: AlertDialog? = null
    private var dialogMessageView: TextView? = null
    /**
     * Sent with each verify request; the callbacks here receive the tag back but do not check it.
     */
    private val apiTag: String = "VERIFY_OTP_API_TAG"

    /**
     * When a dialog already exists but is hidden, it is shown again with the new message and
     * cancel flags. When it is already showing, only the text changes and the cancel flags stay as
     * they were.
     */
    fun showProgressDialog(
        activity: Activity,
        message: String, isCancelable: Boolean
    ) {
        // if dialog already exist then show the dialog
        if (dialog != null) {
            // if dialog already showing then set the message only.
            if (!dialog!!.isShowing) {
                dialog!!.setCanceledOnTouchOutside(isCancelable)
                dialog!!.setCancelable(isCancelable)
                dialogMessageView?.text = message
                dialog!!.show()
            } else {
                dialogMessageView?.text = message
            }
            return
        }

        // create new dialog if not already exist
        createAndShowDialog(activity, message, isCancelable)
    }

    fun hideProgressDialog() {
        // if dialog is not null and showing then dismiss the dialog.
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
            // Cleared on dismiss, so the next showProgressDialog builds a new dialog instead of
            // reusing this one.
            dialog = null
        }
    }

    private fun createAndShowDialog(
        activity: Activity,
        dialogMessage: String, isCancelable: Boolean
    ) {
        // setPadding takes raw pixels, so this is 30 px of padding on every side of the dialog
        // content, plus a 30 px gap to the right of the spinner.
        val DEFAULT_MARGIN = 30
        val ll = LinearLayout(activity)
        ll.orientation = LinearLayout.HORIZONTAL
        ll.setPadding(
            DEFAULT_MARGIN,
            DEFAULT_MARGIN,
            DEFAULT_MARGIN,
            DEFAULT_MARGIN
        )
        ll.gravity = Gravity.CENTER
        var llParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        llParam.gravity = Gravity.CENTER
        ll.layoutParams = llParam
        val progressBar = ProgressBar(activity)
        progressBar.isIndeterminate = true
        progressBar.setPadding(0, 0, DEFAULT_MARGIN, 0)
        progressBar.layoutParams = llParam
        // A new params object is built for the text view, so it does not share the one already
        // assigned to the container and the progress bar.
        llParam = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        llParam.gravity = Gravity.CENTER
        val tvText = TextView(activity)
        tvText.text = dialogMessage
        tvText.setTextColor(Color.BLACK)
        tvText.textSize = 18f
        tvText.layoutParams = llParam
        // Kept so showProgressDialog can change the text of a dialog that already exists.
        dialogMessageView = tvText
        ll.addView(progressBar)
        ll.addView(tvText)
        val builder = AlertDialog.Builder(
            activity
        )
        builder.setCancelable(isCancelable)
        builder.setView(ll)
        dialog = builder.create()
        dialog!!.show()
    }


    /**
     * TextUtils.isEmpty treats both null and "" as empty, so a missing SMS_HASH entry returns
     * false.
     */
    protected fun hasSmsHash(): Boolean {

        return !TextUtils.isEmpty(
            PayUmoneySDK.getInstance().paymentParam.params[PayUmoneyConstants.SMS_HASH]
        )
    }

    /**
     * calls the api  request to verify otp.
     *
     * @param otp                   the otp
     */
    protected fun verifyOtp(
        activity: Activity?,
        paymentId: String?,
        otp: String
    ) {
        // Both values must be non-empty before a request is sent; otherwise the flow goes straight
        // to AUTH_BLOCKED through handleDefaultErrorCase. The OTP is trimmed only when it is sent.
        if (!TextUtils.isEmpty(paymentId)
            && !TextUtils.isEmpty(otp)
        ) {
            // show the progress dialog.
            showProgressDialog(
                activity!!,
                activity.resources
                    .getString(R.string.verifying_otp_text),
                false
            )

            PayUmoneySDK.getInstance()
                .verifyNitroOtp(this, paymentId, otp.trim(), apiTag )
        } else {
            handleDefaultErrorCase()
        }
    }

    override fun onFailureResponse(response: ErrorResponse?, tag: String?) {
        hideProgressDialog()
        // A null response or a code that is not a number falls through to the default case.
        val errorCode = response?.errorCode?.toIntOrNull()
        when(errorCode) {
            // A parseable code picks the branch. For example, "3010007" gives VERIFY_FAILED with
            // the server message, which ManualOtpState handles by keeping its instance and showing
            // the error. "2010031" gives AUTH_BLOCKED with no data.
            2010031 -> {
                nitroAuthStateListener?.onActionPerformed(NitroAuthAction.AUTH_BLOCKED, null)
            }
            3010007 -> {
                val extraData = HashMap<String?, Any?>()
                extraData[PayUmoneyConstants.VERIFICATION_FAILED_MESSAGE] = response?.message
                nitroAuthStateListener?.onActionPerformed(NitroAuthAction.VERIFY_FAILED, extraData)
            }
            else -> {
                handleDefaultErrorCase()
            }
        }
    }

    /**
     * The returned card list, which may be null, is passed on under SAVED_CARDS_LIST for the next
     * step.
     */
    override fun onOtpVerifiedSuccessfully(cardsList: ArrayList<CardDetail>?) {
        hideProgressDialog()
        val map = HashMap<String?, Any?>()
        map[PayUmoneyConstants.SAVED_CARDS_LIST] = cardsList
        nitroAuthStateListener?.onActionPerformed(NitroAuthAction.OTP_VERIFIED, map)
    }

    /**
     * A missing parameter and a general error are handled like an unknown failure code: the dialog
     * closes and the flow is blocked.
     */
    override fun missingParam(description: String?, tag: String?) {
        hideProgressDialog()
        handleDefaultErrorCase()
    }

    override fun onError(response: String?, tag: String?) {
        hideProgressDialog()
        handleDefaultErrorCase()
    }

    /**
     * Reports AUTH_BLOCKED with the generic message under VERIFICATION_BLOCKED_MESSAGE. The
     * message is null when context has not been set.
     */
    fun handleDefaultErrorCase(){
        val extraData = HashMap<String?, Any?>()
        extraData[PayUmoneyConstants.VERIFICATION_BLOCKED_MESSAGE] = context?.resources?.getString(R.string.we_were_unable_to_initiate_authentication_for_account)
        nitroAuthStateListener?.onActionPerformed(NitroAuthAction.AUTH_BLOCKED, extraData)
    }
}
