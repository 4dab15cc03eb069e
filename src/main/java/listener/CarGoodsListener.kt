package listener

import android.view.View
import cn.lorleto.core.data.MallCarGoods

/** The count stepper of a cart line: one added or taken away, or a bound reached (limited: below the cap). */
interface CarGoodsListener {
    fun onAdd(view: View, goods: MallCarGoods)

    fun onSubtract(goods: MallCarGoods)

    fun onMinReached(goods: MallCarGoods)

    fun onLimitReached(limited: Boolean)
}
