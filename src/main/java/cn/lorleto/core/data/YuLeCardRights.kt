package cn.lorleto.core.data

/**
 * A benefit shown on the YuLe card page, with its icon and an optional tag icon.
 */
data class YuLeCardRights(
    val title: String?,
    val content: String?,
    val resId: Int,
    val resIdTag: Int? = null
)
