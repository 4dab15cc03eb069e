/*
 * Each row is bound by its concrete type: a header shows only its title, and a choices row shows
 * only a four-column grid over that row's ScreenItem list. The picked or idle state of each choice
 * lives in the ScreenItem objects themselves, not in the views, so it survives rebinding. A fresh
 * grid adapter is built on every bind. A tap reads the current states, rewrites them, reports one
 * change to the listener, then redraws the grid.
 */
package cn.lorleto.core.store.recommendstore

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.data.ScreenItem
import cn.lorleto.core.data.ScreenState
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder

/**
 * The filters of the store list: each filter's title, then its choices in a grid. A tap changes the
 * choices' states and tells the listener what was picked or dropped.
 */
class ScreenAdapter(list: List<ScreenEntity>?, private val listener: ScreenListener) :
    BaseRecyclerAdapter2<ScreenEntity, BaseViewHolder>(R.layout.item_screen, list) {

    override fun convert(helper: BaseViewHolder, item: ScreenEntity) {
        val choices = helper.getView<RecyclerView>(R.id.rv_screen_items)
        // The title and the grid are switched in opposite ways on every bind because holders are
        // recycled: a holder that last showed a header may now show choices.
        helper.setVisible(R.id.txv_screen_title, item is ScreenHeader)
        choices.visibility = if (item is ScreenHeader) View.GONE else View.VISIBLE
        when (item) {
            is ScreenHeader -> helper.setText(R.id.txv_screen_title, item.title)
            is ScreenInfo -> bindChoices(choices, item.key ?: "", item.items, false)
            is ScreenItemSection -> bindChoices(choices, item.key ?: "", item.items, true)
        }
    }

    /**
     * key is never null here, since convert turns a null key into an empty string.
     */
    private fun bindChoices(choices: RecyclerView, key: String, items: List<ScreenItem>, isRadio: Boolean) {
        choices.layoutManager = GridLayoutManager(choices.context, 4)
        val adapter = ScreenItemAdapter(items)
        choices.adapter = adapter
        adapter.setOnItemClickListener { _, _, position ->
            val item = items[position]
            val selected = item.screenState == ScreenState.Selected.state
            // Counts the picked choices other than the tapped one; e.g. three picked including the
            // tapped one gives 2.
            val others = items.count { it.screenState == ScreenState.Selected.state } - if (selected) 1 else 0
            when {
                // a single choice stays picked
                isRadio -> if (!selected) {
                    items.forEach { it.screenState = ScreenState.Idle.state }
                    item.screenState = ScreenState.Selected.state
                    listener.onScreenChanged(true, false, true, key, item.getScreenKey())
                }
                // the first choice, or dropping the last one picked, asks for none
                position == 0 || (selected && others == 0) -> {
                    // Only choice 0 ends picked, and the listener gets an empty parameter for
                    // "none".
                    items.forEachIndexed { i, it -> it.screenState = if (i == 0) ScreenState.Selected.state else ScreenState.Idle.state }
                    listener.onScreenChanged(false, true, true, key, "")
                }
                else -> {
                    // Picking or dropping any later choice always clears choice 0; isAdd is true
                    // only when the tapped choice was idle.
                    items[0].screenState = ScreenState.Idle.state
                    item.screenState = if (selected) ScreenState.Idle.state else ScreenState.Selected.state
                    listener.onScreenChanged(false, false, !selected, key, item.getScreenKey())
                }
            }
            // Redraws the whole grid, because several choices may have changed.
            adapter.notifyDataSetChanged()
        }
    }
}
