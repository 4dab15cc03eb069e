package cn.lorleto.core.data

/**
 * WeChat pay request parameters of a prepaid order.
 */
data class WeChatPrePayResponse(
    val appId: String?,
    val partnerId: String?,
    val prepayId: String?,
    val packageValue: String?,
    val nonceStr: String?,
    val timeStamp: String?,
    val sign: String?
)
