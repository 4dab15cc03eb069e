package cn.lorleto.core.data

/**
 * Result of paying with the pay code; cash is the amount paid, null while unpaid.
 */
data class PayQRResult(
    val cash: Double?
) {
    val cashValue: Double
        get() = cash ?: 0.0
}
