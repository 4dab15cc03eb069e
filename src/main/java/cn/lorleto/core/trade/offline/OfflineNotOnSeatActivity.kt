package cn.lorleto.core.trade.offline

/** Logging off in a store of the old charging system while on no seat: the same page as online on one. */
typealias OfflineNotOnSeatActivity = OfflineActivity
