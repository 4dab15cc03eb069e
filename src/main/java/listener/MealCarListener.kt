package listener

import android.view.View
import cn.lorleto.core.data.MealCarGoods

/** The count stepper of a line of the meal cart: one added or taken away, the last one taken away, or the cart full. */
interface MealCarListener {
    fun onAddGoods(view: View, goods: MealCarGoods)

    fun onSubGoods(goods: MealCarGoods)

    fun onReachMinCount(goods: MealCarGoods)

    fun onOverLimit(limited: Boolean)
}
