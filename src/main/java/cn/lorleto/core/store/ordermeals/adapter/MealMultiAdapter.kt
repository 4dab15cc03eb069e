/*
 * Feeds one mixed list of MealMultiItem rows to two providers, category headers and goods rows.
 * The goods provider receives both the add listener and the goods-click listener.
 */
package cn.lorleto.core.store.ordermeals.adapter

import cn.lorleto.core.store.ordermeals.MealMultiItem
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.recycleview.MultiItemAdapter
import listener.GoodsClickListener
import listener.MealGoodsListener
import provider.MealCategoryProvider
import provider.MealGoodsProvider

class MealMultiAdapter(data:List<MealMultiItem>?,onAddClickListener: MealGoodsListener, onClickGoodsListener: GoodsClickListener):MultiItemAdapter<MealMultiItem, BaseViewHolder>(data as MutableList<MealMultiItem>?){
    init {
        // Items of type 1 are drawn by MealCategoryProvider, and type 2 by MealGoodsProvider.
        this.addItemProvider(1, MealCategoryProvider())
        this.addItemProvider(2, MealGoodsProvider(onAddClickListener,onClickGoodsListener))
    }
}
