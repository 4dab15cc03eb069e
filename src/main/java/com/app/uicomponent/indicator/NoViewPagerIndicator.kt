/*
 * Draws one dot per page, with the dot's diameter equal to the view's height and a gap of one
 * diameter between dots. setPageCount changes the width, so it asks for a new layout.
 * setOnPageSelected only redraws.
 */
package com.app.uicomponent.indicator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A row of page dots for a list that pages without a ViewPager: the selected page's dot is filled. */
class NoViewPagerIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var pageCount = 0
    private var selected = 0

    fun setPageCount(count: Int) {
        pageCount = count
        requestLayout()
        invalidate()
    }

    fun setOnPageSelected(position: Int) {
        selected = position
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = MeasureSpec.getSize(heightMeasureSpec)
        // The width is 2n-1 diameters: 3 pages at height 10 give 50. Zero pages give width 0.
        setMeasuredDimension(size * (2 * pageCount - 1).coerceAtLeast(0), size)
    }

    override fun onDraw(canvas: Canvas) {
        val size = height.toFloat()
        for (i in 0 until pageCount) {
            paint.color = if (i == selected) 0xFF2F6BFF.toInt() else 0xFFC8CCD4.toInt()
            // The centres fall at size/2 + 2·size·i: at height 10 they are 5, 25 and 45.
            canvas.drawCircle(size / 2 + i * 2 * size, size / 2, size / 2, paint)
        }
    }
}
