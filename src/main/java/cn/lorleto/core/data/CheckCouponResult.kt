package cn.lorleto.core.data

/**
 * Price of the cart with a coupon: the goods total and the amount taken off, in yuan.
 */
data class CheckCouponResult(
    val goodsSalePrice: Double = 0.0,
    val goodsOffPrice: Double = 0.0
)
