/*
 * Callback contract that hands an implementer an updated OrderMallOrder through onOrderChanged.
 */
package cn.lorleto.core.trade.order.mall

import cn.lorleto.core.data.OrderMallOrder

interface OrderListener {
    fun onOrderChanged(order:OrderMallOrder)
}
