package com.payumoney.sdkui.ui.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputLayout

/**
 * A text input whose field shows the default background, or the error one while an error is set.
 */
class RoundRectTextInputLayout(context: Context, attrs: AttributeSet? = null) : TextInputLayout(context, attrs) {
    private var defaultDrawable: Drawable? = null
    private var errorDrawable: Drawable? = null

    fun setDefaultDrawable(drawable: Drawable?) {
        defaultDrawable = drawable
        // The drawable is applied at once; setError later switches between it and the error
        // drawable.
        editText?.background = drawable
    }

    fun setErrorDrawable(drawable: Drawable?) {
        // The error drawable is only shown by a later setError call with non-null text.
        errorDrawable = drawable
    }

    override fun setError(errorText: CharSequence?) {
        super.setError(errorText)
        // Null text restores the default drawable. A null drawable clears the field's background.
        editText?.background = if (errorText == null) defaultDrawable else errorDrawable
    }
}
