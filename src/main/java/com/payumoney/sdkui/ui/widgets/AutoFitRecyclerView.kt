/*
 * A grid list whose column count follows its own measured width.
 */
package com.payumoney.sdkui.ui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payumoney.sdkui.ui.utils.Utils

/**
 * A grid with as many columns of 80dp as its width holds.
 */
class AutoFitRecyclerView(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs) {
    private val grid = GridLayoutManager(context, 1)
    private val columnWidth = Utils.dpToPixel(context, 80f)

    init {
        layoutManager = grid
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        // Recomputed on every measure. For example, at density 3 a column is 240px, so a width of
        // 1080px gives 1080/240 = 4 columns after integer division. A width narrower than one
        // column still gets 1.
        grid.spanCount = Math.max(1, measuredWidth / columnWidth)
    }
}
