package cn.lorleto.core.data

/**
 * One banner ad; clickAction 1 opens redirectUrl.
 */
data class BannerShow(
    val bannerImageUrl: String,
    val redirectUrl: String?,
    val clickAction: Int?,
    val umengPoint: String?
)
