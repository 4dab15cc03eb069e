/*
 * Recharge payment result, wrapping a [PayOrderStatus] read by name.
 */
package cn.lorleto.core.data

data class PayResultInfo(
    val status: PayOrderStatus?
)
