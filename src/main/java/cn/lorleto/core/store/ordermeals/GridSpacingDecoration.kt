/*
 * Item decoration that gives every item the same bottom and right offset. The default call first
 * zeroes the rect, so left and top stay zero.
 */
package cn.lorleto.core.store.ordermeals

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(private val spacingBottom: Int, private val spacingRight: Int) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        outRect.apply {
            bottom = spacingBottom
            right = spacingRight
        }
    }

}
