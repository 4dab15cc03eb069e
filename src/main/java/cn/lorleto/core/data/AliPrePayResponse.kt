package cn.lorleto.core.data

/**
 * data is the Alipay order string.
 */
data class AliPrePayResponse(
    val data: String?
)
