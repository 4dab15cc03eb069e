package cn.lorleto.core.data

/**
 * Result of paying an older meal order: the order and the Alipay order string.
 */
data class OrderMealResult(
    val orderInfo: OrderMealOrder?,
    val alipayOrder: String?
)
