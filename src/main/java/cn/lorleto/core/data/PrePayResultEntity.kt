package cn.lorleto.core.data

/**
 * Pay parameters of a meal order, one per channel.
 */
data class PrePayResultEntity(
    val aliPrePayResponse: AliPrePayResponse?,
    val weChatPrePayResponse: Any?
)
