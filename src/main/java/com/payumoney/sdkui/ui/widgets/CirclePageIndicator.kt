/*
 * Draws a centred row of dots, one per adapter page, and redraws it whenever the attached pager
 * changes page.
 */
package com.payumoney.sdkui.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.payumoney.sdkui.R
import com.payumoney.sdkui.ui.utils.Utils

/**
 * A dot for each page of a pager: the current page's dot filled, the others outlined.
 */
class CirclePageIndicator(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var viewPager: ViewPager? = null
    private val radius = Utils.dpToPixel(context, 4f).toFloat()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.colorAccent)
        strokeWidth = radius / 2
    }

    fun setViewPager(pager: ViewPager?) {
        viewPager = pager
        pager?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = invalidate()
        })
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width comes from the spec. The height is four radii: the dot's diameter plus one
        // radius above and one below.
        setMeasuredDimension(View.getDefaultSize(0, widthMeasureSpec), (radius * 4).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        // With no pager or no adapter, the count is 0 and nothing is drawn.
        val count = viewPager?.adapter?.count ?: 0
        // Here left is the centre of the first dot. The row spans (2·count−1)·2r, because dots of
        // diameter 2r sit 4r apart. For example, r=8px, 3 pages and width 400 give (400−80)/2+8 =
        // 168, with dots at 168, 200 and 232.
        val left = (width - (count * 2 - 1) * radius * 2) / 2 + radius
        for (i in 0 until count) {
            // This line runs only when count > 0, which requires a pager, so the !! cannot throw
            // here.
            paint.style = if (i == viewPager!!.currentItem) Paint.Style.FILL else Paint.Style.STROKE
            canvas.drawCircle(left + i * radius * 4, height / 2f, radius, paint)
        }
    }
}
