/*
 * Stores that match the filters chosen on the store list.
 */
package cn.lorleto.core.data

data class ScreenStore(
    val filtrateStoreList: List<Store>?
)
