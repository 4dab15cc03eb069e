package cn.lorleto.core.data

/**
 * The bill so far again, with the coupons chosen: amounts in cents.
 */
data class UserOnlineSimpleCostInfo(
    val payableAmount: Long,
    val couponDiscountAmount: Long,
    val yuleCard: OfflineYuLeCardInfo?
)
