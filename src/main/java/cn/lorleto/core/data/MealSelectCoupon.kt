package cn.lorleto.core.data

/**
 * A coupon sent for a price check; opType 1 means use.
 */
data class MealSelectCoupon(
    val opType: Int,
    val couponCode: String?,
    val couponSource: Int?,
    val couponType: Int?
)
