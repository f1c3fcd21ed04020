package com.payumoney.sdkui.ui.listeners

import com.payumoney.sdkui.ui.models.NitroAuthAction
import java.util.HashMap

/**
 * Implement this interface in order to listen to events from {@link NitroAuthState }
 */
interface NitroAuthStateListener {

    /**
     * All actions events from {@link NitroAuthState } will be received here.
     *
     * @param action is identifier of action
     * @param data   is HashMap of parameters that event will contain
     */
    fun onActionPerformed(action: NitroAuthAction?, data: HashMap<String?, Any?>?)
}
