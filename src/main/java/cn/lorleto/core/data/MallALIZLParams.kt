package cn.lorleto.core.data

/**
 * Alipay parameters of a mall order: payType is a [PaymentType] code, callPayParams the order
 * string or gateway URL, outTradeNo the trade number polled afterwards.
 */
data class MallALIZLParams(
    val payType: Int,
    val amount: Double = 0.0,
    val outTradeNo: String?,
    val callPayParams: String
)
