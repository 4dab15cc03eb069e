package cn.lorleto.core.data

/**
 * Sent to leave a client: the store and the device type ("Android").
 */
data class OfflineUserInfo(
    val commonCode: String,
    val deviceType: String
)
