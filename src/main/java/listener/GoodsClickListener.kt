package listener

import cn.lorleto.core.data.MealGoods

/** A tap on a goods of the menu. */
interface GoodsClickListener {
    fun onGoodsClick(goods: MealGoods)
}
