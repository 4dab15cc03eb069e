package cn.lorleto.core.data

/**
 * The member's pay code: the till takes a payment from the balance with it.
 */
data class PayQRCode(
    val payCode: String?
)
