package cn.lorleto.core.trade.order.mall

import android.view.View
import cn.lorleto.core.data.MallRejectedGoods

/** The count stepper of a goods line being applied for after-sale. */
interface RejectedGoodsListener {
    fun onAddGoods(view: View, goods: MallRejectedGoods)

    fun onSubGoods(goods: MallRejectedGoods)

    fun onReachMinCount(goods: MallRejectedGoods)

    fun onOverLimit(limited: Boolean)
}
