/*
 * Arranges RecyclerView items in wrapping rows from left to right. Each layout pass scraps the
 * children, then measures and places every adapter item in order while tracking the row's x
 * offset, the row top and the row's tallest item. An item that would pass the right edge opens a
 * new row below.
 */
package cn.lorleto.core.common.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class AutoLayoutManager : RecyclerView.LayoutManager() {

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.WRAP_CONTENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Scrapping first lets getViewForPosition reuse the previous pass's views instead of
        // adding duplicates.
        detachAndScrapAttachedViews(recycler)
        var offsetX = 0
        var offsetY = 0
        var viewHeight = 0
        val width = width
        val itemCount = itemCount
        if (itemCount > 0) {
            var i = 0
            while (true) {
                val view: View = recycler.getViewForPosition(i)
                addView(view)
                measureChildWithMargins(view, 0, 0)
                val measuredWidth = getDecoratedMeasuredWidth(view)
                val measuredHeight = getDecoratedMeasuredHeight(view)
                offsetX += measuredWidth
                // An item that ends exactly at the right edge still fits. Example: with a width of
                // 300 and items 120 wide, the first two sit at 0–120 and 120–240, and the third
                // reaches 360 and wraps.
                if (offsetX <= width) {
                    layoutDecorated(view, offsetX - measuredWidth, offsetY, offsetX, offsetY + measuredHeight)
                    viewHeight = Math.max(viewHeight, measuredHeight)
                } else {
                    // Item does not fit in the current row: wrap to a new row
                    offsetX = measuredWidth
                    // If no row height has been recorded yet, the item's own height is used as the
                    // row step.
                    if (viewHeight == 0) {
                        viewHeight = measuredHeight
                    }
                    offsetY += viewHeight
                    layoutDecorated(view, 0, offsetY, measuredWidth, offsetY + measuredHeight)
                    viewHeight = measuredHeight
                }
                if (i + 1 >= itemCount) {
                    return
                }
                i++
            }
        }
    }
}
