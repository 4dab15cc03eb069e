package cn.lorleto.core.trade.offline

/**
 * Tells the old log-off's coupon list whether a coupon (its threshold and amount, in yuan) can be
 * picked now.
 */
interface OfflineCouponCallback {
    fun canSelect(minConsume: Double, amount: Double): Boolean
}
