package cn.lorleto.core.data

/**
 * A coupon handed out as a bonus; the fields mirror those of [Coupon].
 */
data class BonusCoupon(
    val code: String?,
    val fromDate: Long?,
    val toDate: Long?,
    val owner: String?,
    val shopName: String?,
    val type: Int?,
    val ruleNo: Int?,
    val classifyName: String?,
    val ticketStatus: String?,
    val usedDate: Long?,
    val ticketName: String?,
    val comment: String?,
    val condition: String?,
    val minConsumeValue: Double = 0.0,
    val couponValue: Double = 0.0
) {
    val couponClassifyType: CouponClassifyType
        get() = CouponClassifyType.stateOf(classifyName)

    val couponOwner: String
        get() = owner ?: ""

    /** Same rule as [Coupon.isSingleStoreCoupon]. */
    val isSingleStoreCoupon: Boolean
        get() = !owner.isNullOrEmpty() && "EMPTY_OWNER_AVOID_LOCK" != owner
}
