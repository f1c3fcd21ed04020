package com.payumoney.sdkui.ui.utils

import android.text.Editable
import android.text.TextWatcher
import android.view.View

/**
 * Hands the watched view and its new text to the listener after each change.
 */
class CustomTextWatcher(private val view: View?, private val listener: CustomTextWatcherListener) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // A null Editable reaches the listener as null text; the view may be null as well.
        listener.afterTextChanged(view, s?.toString())
    }
}
