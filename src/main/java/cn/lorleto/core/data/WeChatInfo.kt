package cn.lorleto.core.data

/**
 * The WeChat account bound to a member.
 */
data class WeChatInfo(
    val nickname: String?,
    val avatar: String?
)
