/*
 * Callback reporting a clicked banner item with its position and BannerShow.
 */
package cn.lorleto.core.main.home

import cn.lorleto.core.data.BannerShow

interface OnBannerItemListener {
    fun onBannerItemClick(position:Int, banner: BannerShow)
}
