package cn.lorleto.core.data

/**
 * The stores around a position, nearest first.
 */
data class MapStoreInfo(
    val storeList: List<Store>?
)
