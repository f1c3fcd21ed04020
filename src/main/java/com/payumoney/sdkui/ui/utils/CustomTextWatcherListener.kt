package com.payumoney.sdkui.ui.utils

import android.view.View

/**
 * Gets the text of a watched view after each change.
 */
interface CustomTextWatcherListener {
    /**
     * view is the one given to CustomTextWatcher, so a single listener can tell several fields
     * apart.
     */
    fun afterTextChanged(view: View?, text: String?)
}
