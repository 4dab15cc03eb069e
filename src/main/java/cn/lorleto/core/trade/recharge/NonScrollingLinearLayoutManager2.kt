/*
 * A LinearLayoutManager that refuses vertical scrolling, so its list never scrolls vertically.
 */
package cn.lorleto.core.trade.recharge

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class NonScrollingLinearLayoutManager2(context: Context) : LinearLayoutManager(context) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
