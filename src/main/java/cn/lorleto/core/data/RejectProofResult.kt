package cn.lorleto.core.data

/**
 * An uploaded proof picture of an after-sales application: its address.
 */
data class RejectProofResult(
    val url: String?
)
