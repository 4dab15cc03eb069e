package cn.lorleto.core.trade.order.mall

/** A virtual goods code changed: the order detail asks for the order again. */
class RefreshVCodeEvent
