package cn.lorleto.core.data

/**
 * A surf coupon of the older check-out. amount and minConsume are in yuan; recommend is set on
 * the device to follow isSelected.
 */
data class UserSurfCouponBody(
    val title: String?,
    val validDate: String?,
    val condition: String?,
    val minConsume: String?,
    val amount: Double?,
    var isSelected: Boolean = false,
    var recommend: Boolean = false
) {
    val couponAmount: Double
        get() = amount ?: 0.0

    val couponMinConsume: Double
        get() = minConsume?.toDoubleOrNull() ?: 0.0
}
