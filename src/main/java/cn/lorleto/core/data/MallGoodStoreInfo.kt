/*
 * Holds a list of stores for a mall goods item; the list may be null.
 */
package cn.lorleto.core.data

data class MallGoodStoreInfo(
    val storeInfoList: List<Store>?
)
