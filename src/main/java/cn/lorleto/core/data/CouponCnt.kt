package cn.lorleto.core.data

/**
 * A page of the member's unused coupons, and how many coupons are still to come (futureCount).
 */
data class CouponCnt(
    val list: MutableList<Coupon>?,
    val futureCount: Int = 0
)
