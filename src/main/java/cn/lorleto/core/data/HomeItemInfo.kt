package cn.lorleto.core.data

/**
 * An icon entry of the home page. A local drawable id, when set, is shown instead of itemImage;
 * itemTag is the URL of a corner badge, empty for none; itemLink is the page it opens.
 */
data class HomeItemInfo(
    val itemName: String?,
    val itemImage: String,
    val itemTag: String,
    val itemDefaultImageResId: Int? = null,
    val itemLink: String? = null
)
