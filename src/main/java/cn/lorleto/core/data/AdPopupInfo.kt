package cn.lorleto.core.data

/**
 * An advert that pops up over a page; clickAction 1 opens redirectUrl.
 */
data class AdPopupInfo(
    val id: Int,
    val picture: String?,
    val redirectUrl: String?,
    val clickAction: Int?
)
