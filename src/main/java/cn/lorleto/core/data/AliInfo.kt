package cn.lorleto.core.data

/**
 * The Alipay account a member signed in with.
 */
data class AliInfo(
    val realName: String?,
    val certNo: String?,
    val mobile: String?
)
