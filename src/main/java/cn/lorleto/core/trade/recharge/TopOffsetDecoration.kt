/*
 * Gives every item in a RecyclerView the same top spacing in pixels, overriding whatever top
 * offset the base class set.
 */
package cn.lorleto.core.trade.recharge

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class TopOffsetDecoration(private val topOffset: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.top = topOffset
    }
}
