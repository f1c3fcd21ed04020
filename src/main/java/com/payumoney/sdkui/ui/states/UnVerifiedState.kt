/*
 * Shows the starting, not yet verified step, with an always enabled "VERIFY ACCOUNT" button. When
 * the user asks for an OTP, it picks auto-read, manual entry or staying here, based on SMS
 * permission and config. Every other action leads to the auto-read step.
 */
package com.payumoney.sdkui.ui.states

import android.app.Activity
import android.view.View

import com.payumoney.core.PayUmoneyConfig
import com.payumoney.core.PayUmoneyConstants
import com.payumoney.core.utils.SdkHelper
import com.payumoney.sdkui.R
import com.payumoney.sdkui.ui.models.NitroAuthAction
import com.payumoney.sdkui.ui.models.NitroAuthStates
import com.payumoney.sdkui.ui.utils.Utils

class UnVerifiedState : NitroAuthState() {

    override fun goToNextState(action: NitroAuthAction): NitroAuthState? {
        return when (action) {
            NitroAuthAction.REQUEST_OTP -> {
                chooseOtpState()
            }
            else -> {
                return AutoReadOtpState()
            }
        }
    }

    /**
     * If SMS permission is already granted, the auto-read state is used. If not, but
     * SdkHelper.hasPermission reports the SMS permission and the config allows asking for it, this
     * same state is returned. Otherwise the OTP must be typed by hand.
     */
    private fun chooseOtpState(): NitroAuthState? {
        if (Utils.isSmsPermissionGranted(context?.applicationContext)) {
            return AutoReadOtpState()
        } else {
            val packageContext = context?.applicationContext
            if (SdkHelper.hasPermission(
                    packageContext,
                    PayUmoneyConstants.SMS_PERMISSION_PACKAGE_NAME
                )
            ) {
                val config = PayUmoneyConfig.getInstance()
                if (!config.isDontRequestSmsPermission) return this
            }
            return ManualOtpState()
        }
    }

    override fun createUi(activity: Activity): View? {
        // The context set here is what chooseOtpState later uses for its permission checks.
        context = activity
        return activity.layoutInflater.inflate(R.layout.layout_unverified_state, null)
    }

    override val nitroAuthStateName: NitroAuthStates
        get() = NitroAuthStates.UN_VERIFIED_STATE

    override fun enablePaymentButton(): Boolean {
        return true
    }

    /**
     * Nothing to do: this step takes no data from the controller.
     */
    override fun executeCurrentStateTask(data: Map<String?, Any?>?) {

    }

    override val checkoutScreenButtonText: String
        get() = "VERIFY ACCOUNT"
}
