package cn.lorleto.core.data

/**
 * One section of the mall page; type names the section, for example "NAV_BANNER" or
 * "NAV_RECOMMEND".
 */
data class MallCategoryData(
    val type: String?,
    val items: List<MallCommonItem>
)
