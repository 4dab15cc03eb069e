/*
 * Callback contract that delivers a MallOrderRejected value to an implementer through
 * onOrderRejected.
 */
package cn.lorleto.core.trade.order.mall

import cn.lorleto.core.data.MallOrderRejected

interface OrderRejectListener {
    fun onOrderRejected(orderRejected: MallOrderRejected)
}
