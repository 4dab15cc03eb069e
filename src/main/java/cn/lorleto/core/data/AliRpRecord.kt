package cn.lorleto.core.data

/**
 * The real-person check a member passed: name and ID card number.
 */
data class AliRpRecord(
    val name: String?,
    val idCardNumber: String?
)
