/*
 * Holds the banner ads to show, each a [BannerShow]; the list may be null.
 */
package cn.lorleto.core.data

data class Banner(
    val bannerAds: List<BannerShow>?
)
