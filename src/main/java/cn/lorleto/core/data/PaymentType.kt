package cn.lorleto.core.data

/**
 * Online payment channel; None means nothing is left to pay online.
 */
enum class PaymentType(val type: Int) {
    None(0),
    Alipay(1),
    Wechat(2),
    AlipayGateway(3);

    companion object {
        fun typeOf(type: Int?): PaymentType = values().firstOrNull { it.type == type } ?: None
    }
}
