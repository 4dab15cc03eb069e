package cn.lorleto.core.trade.order.online

/** The release of a reservation, under the name the held-seat page posts it by. */
typealias OrderReleasedEvent = OnlineOrderReleaseEvent
