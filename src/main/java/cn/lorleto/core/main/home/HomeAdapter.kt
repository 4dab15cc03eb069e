/*
 * Feeds a list of home items to a multi-type adapter, which draws each item through the provider
 * registered for its type.
 */
package cn.lorleto.core.main.home

import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.recycleview.MultiItemAdapter

class HomeAdapter(
    data: List<HomeItem>?,
    bannerItemClickListener: OnBannerItemListener,
    bannerItemChangeListener: OnBannerClickListener,
    goodsItemClickListener: GoodsCallback
) : MultiItemAdapter<HomeItem, BaseViewHolder>(data) {
    init {
        // Type 1 draws banners and type 2 draws goods.
        addItemProvider(1, BannerItemProvider(bannerItemClickListener, bannerItemChangeListener))
        addItemProvider(2, HomeGoodsDelegate(goodsItemClickListener))
    }
}
