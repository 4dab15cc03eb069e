/*
 * Callback for a click on a banner, giving its position and banner data.
 */
package cn.lorleto.core.main.home

import cn.lorleto.core.data.BannerShow

interface OnBannerClickListener {
    fun onBannerClick(position: Int, banner: BannerShow)
}
