package cn.lorleto.core.data

/**
 * selfServiceOrder 0 means the store takes no meal orders.
 */
data class StoreOrderInfo(
    val selfServiceOrder: Int?
)
