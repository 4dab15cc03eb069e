package listener

import android.view.View
import cn.lorleto.core.data.MallGoods

/** The count stepper of a virtual goods' detail: one added or taken away, or a bound reached (limited: below 99). */
interface VirtualGoodsListener {
    fun onAdd(view: View, goods: MallGoods)

    fun onSubtract(goods: MallGoods)

    fun onMinReached()

    fun onLimitReached(limited: Boolean)
}
