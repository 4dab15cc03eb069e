package cn.lorleto.core.data

/**
 * The member's invite QR code (an image address) and the invite's rules.
 */
data class InviteQRCode(
    val qrCode: String?,
    val activityRules: String?
)
