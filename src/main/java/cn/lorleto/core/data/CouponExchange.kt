package cn.lorleto.core.data

/**
 * Result of exchanging a code: cardType 2 means a YuLe card, anything else a coupon.
 */
data class CouponExchange(
    val cardType: Int = 0,
    val tipMsg: String = ""
)
