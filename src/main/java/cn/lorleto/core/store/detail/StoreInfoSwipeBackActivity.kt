/*
 * Holds a swipe-back listener that ignores every callback and an item decoration that puts a fixed
 * gap on the right of each list item; the outer class has no members of its own.
 */
package cn.lorleto.core.store.detail

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.base.swipeback.SwipeBackLayout

/**
 * description: 商家信息
 */
class StoreInfoSwipeBackActivity {

    /**
     * All three callbacks are empty.
     */
    class EmptySwipeListener : SwipeBackLayout.SwipeListener {
        override fun onEdgeSelected(edgeFlag: Int) {

        }

        override fun onSwipeScroll(state: Int, scrollPercent: Float) {

        }

        override fun onSwipeFinish() {
        }

    }

    /**
     * 分割线
     */
    class RightSpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        /**
         * Same offset rule as the decoration in StoreInfoActivity.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            outRect.right = space
        }

    }

}
