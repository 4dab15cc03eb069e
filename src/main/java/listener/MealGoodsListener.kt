package listener

import android.view.View
import cn.lorleto.core.data.MealGoods

/** The count stepper of a goods on the menu: one added or taken away, the least reached, or the cart full. */
interface MealGoodsListener {
    fun onAddGoods(view: View, goods: MealGoods)

    fun onSubGoods(goods: MealGoods)

    fun onReachMinCount()

    fun onOverLimit(limited: Boolean)
}
