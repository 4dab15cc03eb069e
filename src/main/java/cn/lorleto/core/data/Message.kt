package cn.lorleto.core.data

/**
 * A message provider (a tab of the message page) with its unread count.
 */
data class Message(
    val providerId: Int,
    val providerName: String?,
    val unreadCount: Int = 0
)
