package cn.lorleto.core.data

/**
 * An entry of a mall page section. actionType is an [ActionType] code; action is the link to
 * open and extraParam the category or goods id.
 */
data class MallCommonItem(
    val itemName: String,
    val itemTitle: String,
    val itemImageUrl: String,
    val imageUrl: String?,
    val actionType: Int?,
    val action: String,
    val extraParam: String?
)
