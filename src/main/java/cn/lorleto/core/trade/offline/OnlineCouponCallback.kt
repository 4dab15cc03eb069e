package cn.lorleto.core.trade.offline

/**
 * Tells the log-off page's coupon list whether a coupon (its threshold and amount, in yuan) can be
 * picked now.
 */
interface OnlineCouponCallback {
    fun canSelect(minConsume: Double, amount: Double): Boolean
}
