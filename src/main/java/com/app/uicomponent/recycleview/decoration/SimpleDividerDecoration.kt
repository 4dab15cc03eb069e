/*
 * A divider that reserves one pixel below every row. It draws a line in that space under each
 * visible row except the last child, spanning the list's width less its padding and the insets.
 */
package com.app.uicomponent.recycleview.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A one-pixel line under each row but the last, inset by left and right pixels. */
class SimpleDividerDecoration(context: Context?, private val left: Int = 0, private val right: Int = 0) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { color = 0xFFEEEEEE.toInt() }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Even the last row keeps this one-pixel space, though no line is drawn there.
        outRect.bottom = 1
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The loop stops one short of childCount, so the last visible child gets no line.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            c.drawRect((parent.paddingLeft + left).toFloat(), child.bottom.toFloat(),
                    (parent.width - parent.paddingRight - right).toFloat(), child.bottom + 1f, paint)
        }
    }
}
