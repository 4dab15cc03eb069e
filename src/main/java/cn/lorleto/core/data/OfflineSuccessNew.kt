/*
 * Holds a single payment amount, which may be null.
 */
package cn.lorleto.core.data

data class OfflineSuccessNew(
    val payAmount: Double?
)
