package cn.lorleto.core.data

/**
 * A page of the member's prize coupons.
 */
data class ExternalCoupon(
    val list: MutableList<Coupon>?
)
