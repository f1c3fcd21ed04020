/*
 * Shows the final, verified step: it has no view and no button text, keeps the payment button
 * enabled, returns null for every action and ignores any data passed in.
 */
package com.payumoney.sdkui.ui.states

import android.app.Activity
import android.view.View

import com.payumoney.sdkui.ui.models.NitroAuthAction
import com.payumoney.sdkui.ui.models.NitroAuthStates

class VerifiedState : NitroAuthState() {

    override fun goToNextState(action: NitroAuthAction): NitroAuthState? {
        // Null for every action, so no state follows this one.
        return null
    }

    override val nitroAuthStateName: NitroAuthStates
        get() = NitroAuthStates.VERIFIED_STATE


    override fun createUi(activity: Activity): View? {
        return null
    }

    override fun enablePaymentButton(): Boolean {
        return true
    }

    override fun executeCurrentStateTask(data: Map<String?, Any?>?) {

    }

    override val checkoutScreenButtonText: String?
        get() = null
}
