package cn.lorleto.core.store.detail

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * description: 商家信息
 */
class StoreInfoActivity {

    /**
     * 分割线
     */
    class RightSpaceItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            // Only the right edge gets the gap. The other edges keep whatever super set.
            outRect.right = space
        }

    }

}
