package cn.lorleto.core.trade.order.mall

/** The after-sale application id changed its status: the after-sale list reloads. */
data class RejectedChangedEvent(val applyId: Int)
