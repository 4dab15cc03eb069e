package cn.lorleto.core.data

/**
 * A coupon sent with a new meal order; opType 1 means use.
 */
data class MealOrderSelectCoupon(
    val opType: Int,
    val couponCode: String?,
    val couponName: String?,
    val couponSource: Int?,
    val couponType: Int?,
    val merchantType: String?
)
