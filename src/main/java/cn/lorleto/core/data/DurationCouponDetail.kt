package cn.lorleto.core.data

/**
 * One use of a duration coupon.
 */
data class DurationCouponDetail(
    val storeName: String?,
    val serviceTime: String?,
    val usedTime: String = "",
    val remainTime: String = ""
)
