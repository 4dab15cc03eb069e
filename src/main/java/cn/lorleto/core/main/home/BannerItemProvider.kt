/*
 * Fills the home list's banner row from a HomeBannerItem. bindItem hands the row's adverts to
 * showAdverts, which gives the Banner an image adapter, a tap handler and a circle indicator.
 * bindItem then registers a page listener that reports each selected page together with the advert
 * at that index. showAdverts sits in the companion and keeps no state of its own.
 */
package cn.lorleto.core.main.home

import app.list.ItemBinder
import cn.lorleto.core.R
import cn.lorleto.core.data.BannerShow
import cn.lorleto.core.manager.imageloder.ImageLoader
import com.app.uicomponent.recycleview.BaseViewHolder
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnPageChangeListener

/**
 * Binds the banner row: a tap on an advert goes to bannerItemClickListener, each advert turned to
 * goes to bannerItemChangeListener.
 */
class BannerItemProvider(
    private val bannerItemClickListener: OnBannerItemListener,
    private val bannerItemChangeListener: OnBannerClickListener
) : ItemBinder<HomeItem> {

    override fun getLayoutId(): Int = R.layout.item_home_banner

    /**
     * The cast holds only for HomeBannerItem rows; any other HomeItem bound here throws
     * ClassCastException.
     */
    override fun bindItem(holder: BaseViewHolder, item: HomeItem, position: Int) {
        val banners = (item as HomeBannerItem).banners
        val banner = holder.getView<Banner<BannerShow, BannerImageAdapter<BannerShow>>>(R.id.home_banner)
        showAdverts(banner, banners) { at, data -> bannerItemClickListener.onBannerItemClick(at, data) }
        banner.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(at: Int, offset: Float, offsetPixels: Int) {}

            // The reported page is used directly as an index into banners, so it must lie within
            // that list; page 0 is the first advert.
            override fun onPageSelected(at: Int) = bannerItemChangeListener.onBannerClick(at, banners[at])

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    companion object {
        /** The adverts' pictures in the banner, a tap on one to onClick. */
        fun showAdverts(banner: Banner<BannerShow, BannerImageAdapter<BannerShow>>, banners: List<BannerShow>,
                        onClick: (Int, BannerShow) -> Unit) {
            // Each advert's bannerImageUrl is loaded into the holder's image view; the position
            // and size arguments are not used.
            val adapter = object : BannerImageAdapter<BannerShow>(banners) {
                override fun onBindView(holder: BannerImageHolder, data: BannerShow, position: Int, size: Int) {
                    ImageLoader.loadImage(holder.imageView, data.bannerImageUrl)
                }
            }
            // The library passes the advert before its position; the lambda swaps them into the
            // (position, advert) order that onClick takes.
            adapter.setOnBannerListener { data, at -> onClick(at, data) }
            banner.setAdapter(adapter)
            banner.setIndicator(CircleIndicator(banner.context))
        }
    }
}
