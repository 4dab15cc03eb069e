package cn.lorleto.core.main.home

import cn.lorleto.core.data.BannerShow

/** The home list's banner row: the adverts it turns through. */
class HomeBannerItem(val banners: List<BannerShow>) : HomeItem() {
    override fun itemType(): Int = 1
}
