/*
 * Holds one mutable list of mall orders, and the list may be null.
 */
package cn.lorleto.core.data

data class OrderMallList(
    val list: MutableList<OrderMallOrder>?
)
