/*
 * Result holding the pay parameters returned for a mall order payment.
 */
package cn.lorleto.core.data

data class PayMallZLResult(
    val callPayParams: MallALIZLParams
)
