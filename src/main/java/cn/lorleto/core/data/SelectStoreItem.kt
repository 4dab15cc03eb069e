package cn.lorleto.core.data

/**
 * Stores to pick from: the member's usual and favourite ones, then the others.
 */
data class SelectStoreItem(
    val oftenAndCollectdList: List<Store>?,
    val otherStoreList: List<Store>?
)
