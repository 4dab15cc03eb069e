package cn.lorleto.core.trade.order.mall

/** The mall order orderId changed its status (cancelled, received…): the order list reloads. */
data class OrderCancelEvent(val orderId: Int)
