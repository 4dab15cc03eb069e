/*
 * Binds a menu row that holds a two-column grid of one category's goods. Each bind builds a fresh
 * MealGoodsAdapter from the item's goods and sends taps and stepper events to the two listeners.
 */
package provider

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.list.ItemBinder
import cn.lorleto.core.R
import cn.lorleto.core.store.ordermeals.GridSpacingDecoration
import cn.lorleto.core.store.ordermeals.MealMultiItem
import cn.lorleto.core.store.ordermeals.adapter.MealGoodsAdapter
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.DensityUtil
import listener.GoodsClickListener
import listener.MealGoodsListener

/** A category's goods on the menu, two to a row: their steppers go to onAddClickListener, a tap on one to onClickGoodsListener. */
class MealGoodsProvider(
    private val onAddClickListener: MealGoodsListener,
    private val onClickGoodsListener: GoodsClickListener
) : ItemBinder<MealMultiItem> {
    override fun getLayoutId(): Int = R.layout.item_meal_goods_group

    override fun bindItem(holder: BaseViewHolder, item: MealMultiItem, position: Int) {
        val list = holder.getView<RecyclerView>(R.id.rv_meal_goods)
        // A recycled row keeps its layout manager and spacing, so both are added only on the first
        // bind; adding the decoration on every bind would stack the spacing.
        if (list.layoutManager == null) {
            list.layoutManager = GridLayoutManager(list.context, 2)
            list.addItemDecoration(GridSpacingDecoration(DensityUtil.dp2px(10f), DensityUtil.dp2px(10f)))
        }
        // toMutableList gives the adapter its own copy of the item's goods.
        val adapter = MealGoodsAdapter(item.goods.toMutableList(), onAddClickListener)
        // The tapped goods are read from the adapter's data at the tapped position.
        adapter.setOnItemClickListener { _, _, at -> onClickGoodsListener.onGoodsClick(adapter.data[at]) }
        list.adapter = adapter
    }
}
