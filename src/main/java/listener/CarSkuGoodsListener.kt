package listener

import android.view.View
import cn.lorleto.core.data.MallCarGoods

/** The count stepper of a cart line's spec choice: one added or taken away, or the limit reached. */
interface CarSkuGoodsListener {
    fun onAdd(view: View, goods: MallCarGoods)

    fun onSubtract(goods: MallCarGoods)

    fun onLimitReached(limited: Boolean)
}
