package cn.lorleto.core.data

/**
 * The entries at the top of the home page: the large icons, the row of tiles (meters) and the small
 * icons.
 */
data class HomeInfo(
    val iconList: List<HomeItemInfo>?,
    val meterList: List<HomeItemInfo>?,
    val smallIconList: List<HomeItemInfo>?
)
