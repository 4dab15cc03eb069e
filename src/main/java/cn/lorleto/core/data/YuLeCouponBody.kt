package cn.lorleto.core.data

/**
 * The member's coupons for buying a card type.
 */
data class YuLeCouponBody(
    val list: List<YuLeCoupon>?
)
