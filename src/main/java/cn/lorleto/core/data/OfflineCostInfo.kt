package cn.lorleto.core.data

import java.text.DecimalFormat

/**
 * One row of the check-out cost table. type is an [OfflineCostType] code; amounts are in cents.
 * amount is the row total, discount the amount taken off it and couponAmount what the coupons
 * cover, onlineCouponCount how many coupons can be used.
 */
data class OfflineCostInfo(
    val costName: String,
    val type: Int,
    val hours: Int,
    val beginTime: String,
    val endTime: String,
    val amount: Long,
    val discount: Long,
    val couponAmount: Long,
    val onlineCouponCount: Int = 0
) {
    val costType: OfflineCostType
        get() = OfflineCostType.stateOf(type)

    val costTotalAmount: Double
        get() = amount / 100.0

    val costCouponAmount: Double
        get() = couponAmount / 100.0

    val discountAmount: Double
        get() = discount / 100.0

    /** Text of the coupon row: the amount taken off, the number of usable coupons, or none. */
    val onlineCouponContent: String
        get() = when {
            onlineCouponCount <= 0 -> "暂无可用"
            couponAmount > 0 -> "-¥" + DecimalFormat("0.00").format(costCouponAmount)
            else -> "${onlineCouponCount}张可用"
        }
}
