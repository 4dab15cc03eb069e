package cn.lorleto.core.store.ordermeals

import cn.lorleto.core.data.MealGoods
import cn.lorleto.core.data.MealGoodsCategory
import com.app.uicomponent.recycleview.entity.ItemEntity

/** A row of the menu: a category's name (type 1) or the category's goods (type 2). */
class MealMultiItem(private val type: Int, val category: MealGoodsCategory, val goods: List<MealGoods>) : ItemEntity {
    override fun getItemType(): Int = type
}
