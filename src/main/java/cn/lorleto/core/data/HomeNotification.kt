package cn.lorleto.core.data

/**
 * A notice at the top of the home page, about coupons or about point tasks. For coupons,
 * couponShowValue is the part of couponShowContent to highlight. link is the page it opens.
 */
data class HomeNotification(
    val notificationType: HomeNotificationType?,
    val couponName: String?,
    val couponShowContent: String = "",
    val couponShowValue: String?,
    val taskUnCompleteTaskNum: Int = 0,
    val taskGiveValue: Int = 0,
    val taskNotGetPoint: Int = 0,
    val link: String? = null
) {
    /** The coupon label; with useDefault a missing name reads "优惠券". */
    fun getCouponShowName(useDefault: Boolean): String =
        if (!couponName.isNullOrEmpty()) couponName else if (useDefault) "优惠券" else ""

    fun needShowCouponValue(): Boolean = !couponShowValue.isNullOrEmpty()

    fun needShowTaskCount(): Boolean = taskUnCompleteTaskNum > 0
}
