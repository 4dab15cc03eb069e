package cn.lorleto.core.trade.offline

/**
 * Posted when the member's online state in a store changes, e.g. after logging off (online false), so
 * that screens showing it refresh.
 */
data class OfflineRefreshEvent(val online: Boolean, val commonCode: String)
