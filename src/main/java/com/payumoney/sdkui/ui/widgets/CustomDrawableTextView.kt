package com.payumoney.sdkui.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The checkout's text buttons and links, with their compound drawables from the layout. Each
 * keeps its own background, so dimming one button dims no other.
 */
class CustomDrawableTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    init {
        // This runs at construction, before any state change. A view with no background skips it.
        background?.mutate()
    }
}
