/*
 * One list of the member's mall after-sales applications.
 */
package cn.lorleto.core.data

data class RejectedMallList(
    val list: MutableList<MallOrderRejected>?
)
