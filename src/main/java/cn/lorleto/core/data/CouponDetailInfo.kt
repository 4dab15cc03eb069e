package cn.lorleto.core.data

/**
 * One coupon of the member's, found by its code, with its rules.
 */
data class CouponDetailInfo(
    val coupon: Coupon?
)
