/*
 * Shows the screen for a blocked card authentication, where the only way forward is adding a new
 * card. createUi inflates the layout, keeps the two text views and routes the add-new-card click
 * to the listener as ADD_NEW_CARD. executeCurrentStateTask then fills those views from its data
 * map, so it must run after createUi, or the null views turn every update into a silent no-op. The
 * payment button stays disabled and goToNextState returns null for every action.
 */
package com.payumoney.sdkui.ui.states

import android.app.Activity
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.payumoney.core.PayUmoneyConstants
import com.payumoney.sdkui.R
import com.payumoney.sdkui.ui.models.NitroAuthAction
import com.payumoney.sdkui.ui.models.NitroAuthStates
import com.payumoney.sdkui.ui.utils.Utils
import com.payumoney.sdkui.ui.widgets.CustomDrawableTextView

class AuthBlockedState : NitroAuthState() {

    var tvAuthFailedMessage: TextView? = null
    var tvAccountEmailOrMobile: TextView? = null


    override fun createUi(activity: Activity): View {
        val inflatedView = activity.layoutInflater.inflate(R.layout.layout_auth_blocked_state, null)
        val addNewCardView = inflatedView.findViewById<CustomDrawableTextView>(R.id.add_new_card)
        context = activity
        tvAuthFailedMessage = inflatedView.findViewById(R.id.tv_auth_failed_message)
        tvAccountEmailOrMobile = inflatedView.findViewById(R.id.tv_account_email_or_mobile)
        // With no listener set, the click does nothing.
        addNewCardView.setOnClickListener { nitroAuthStateListener?.onActionPerformed(NitroAuthAction.ADD_NEW_CARD, null) }
        return inflatedView
    }

    override val nitroAuthStateName: NitroAuthStates
        get() = NitroAuthStates.AUTH_BLOCKED_STATE

    override fun enablePaymentButton(): Boolean {
        return false
    }

    override fun executeCurrentStateTask(data: Map<String?, Any?>?) {

        /**
         * Reset auth failed message
         */

        if (data != null && data.containsKey(PayUmoneyConstants.VERIFICATION_BLOCKED_MESSAGE) && data[PayUmoneyConstants.VERIFICATION_BLOCKED_MESSAGE] != null) {
            // Values under these keys must be Strings, and an empty string leaves the layout's
            // text in place.
            val verificationFailedMessage = data[PayUmoneyConstants.VERIFICATION_BLOCKED_MESSAGE] as String

            if (!TextUtils.isEmpty(verificationFailedMessage)) {
                tvAuthFailedMessage?.text = verificationFailedMessage
            }
        }

        /**
         * Reset email id
         */

        if (data != null && data.containsKey(PayUmoneyConstants.ACCOUNT_EMAIL) && data[PayUmoneyConstants.ACCOUNT_EMAIL] != null) {
            val email = data[PayUmoneyConstants.ACCOUNT_EMAIL] as String
            if (!TextUtils.isEmpty(email)) {
                // The view is made visible only once a nonempty email or mobile arrives; otherwise
                // its visibility stays as the layout sets it.
                tvAccountEmailOrMobile?.visibility = View.VISIBLE
                tvAccountEmailOrMobile?.text = Utils.getMaskedEmail(email)
            }
        }


        /**
         * Reset mobile number
         */

        if (data != null && data.containsKey(PayUmoneyConstants.ACCOUNT_MOBILE) && data[PayUmoneyConstants.ACCOUNT_MOBILE] != null) {
            // Email and mobile share one view and mobile is written last, so when both are given
            // only the masked phone shows.
            val mobile = data[PayUmoneyConstants.ACCOUNT_MOBILE] as String
            if (!TextUtils.isEmpty(mobile)) {
                tvAccountEmailOrMobile?.visibility = View.VISIBLE
                tvAccountEmailOrMobile?.text = Utils.getMaskedPhone(mobile)
            }
        }
    }

    override fun goToNextState(action: NitroAuthAction): NitroAuthState? {
        return null
    }

    override val checkoutScreenButtonText: String
        get() = "PAY NOW"
}
