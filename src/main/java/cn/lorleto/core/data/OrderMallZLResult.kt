package cn.lorleto.core.data

/**
 * A created mall order. payType is the pay way the server took (1 Alipay, 2 WeChat, 3 Alipay
 * gateway, 4 WeChat gateway). callPayParams is "ZERO_PAY" when nothing is left to pay, else the
 * channel's pay parameters ([MallALIZLParams] or [WeChatPrePayResponse]).
 */
data class OrderMallZLResult(
    val order: OrderMallOrder?,
    val payType: Int?,
    val callPayParams: Any?
)
