/*
 * Layout manager for the bottom sheet list that turns off vertical scrolling.
 */
package cn.lorleto.core.store.ordermeals

import cn.lorleto.core.common.widget.AutoLayoutManager

internal class BottomSheetAutoLayoutManager : AutoLayoutManager() {

    override fun canScrollVertically(): Boolean {
        return false
    }

}
