package cn.lorleto.core.data

/**
 * Whether a store takes meal orders: selfServiceOrder 0 when it does not.
 */
data class StoreMealInfo(
    val commonCode: String?,
    val selfServiceOrder: Int?
)
