package cn.lorleto.core.trade.order.online

/** A reservation of the store commonCode was released: the lists showing it reload. */
data class OnlineOrderReleaseEvent(val commonCode: String)
