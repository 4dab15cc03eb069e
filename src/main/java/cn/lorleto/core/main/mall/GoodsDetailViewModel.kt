/*
 * Fetches one goods detail by id from UserApi, keeps its albumPics entries in bannerList and posts
 * the detail to goodsDetailLiveData. On success the banner list is cleared and refilled before the
 * LiveData is set. So observers that read bannerList or call copyBannerList get the pictures of
 * the item just posted.
 */
package cn.lorleto.core.main.mall

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.MallGoodsDetail
import cn.lorleto.core.data.api.UserApi

class GoodsDetailViewModel(application: Application) : BaseViewModel(application) {
    val bannerList = mutableListOf<String>()

    val goodsDetailLiveData = MutableLiveData<MallGoodsDetail>()
    /**
     * Returns a separate list with the same entries, so a caller can keep it while a later load
     * clears and refills bannerList.
     */
    fun copyBannerList(): List<String> {
        val copyData = mutableListOf<String>()
        bannerList.forEach { copyData.add(it) }
        return copyData
    }

    fun getGoodsDetail(goodsId: Int, showLoading: Boolean, context: Context?) {
        if (showLoading) {
            register(UserApi.getGoodsDetail(goodsId).compose(
                DialogTransformers.createDialogTransformer(
                    context
                )
            ).subscribeWith(object : ApiSubscriber2<MallGoodsDetail>(false) {
                override fun onSuccess(t: MallGoodsDetail?) {
                    // A null body keeps the previous banners and detail.
                    t ?: return
                    bannerList.clear()
                    // A null or empty albumPics leaves bannerList empty instead of keeping the
                    // pictures of an earlier item.
                    if (!t.albumPics.isNullOrEmpty()) {
                        bannerList.addAll(t.albumPics)
                    }
                    goodsDetailLiveData.value = t
                }

                override fun onBusinessError(e: Throwable) {

                }
            }))
        } else {
            register(UserApi.getGoodsDetail(goodsId).compose(
                DialogTransformers.createDialogTransformer(
                    context
                )
            ).subscribeWith(object : ApiSubscriber2<MallGoodsDetail>(false) {
                override fun onSuccess(t: MallGoodsDetail?) {
                    // Same handling as the branch above.
                    t ?: return
                    bannerList.clear()
                    if (!t.albumPics.isNullOrEmpty()) {
                        bannerList.addAll(t.albumPics)
                    }
                    goodsDetailLiveData.value = t
                }

                override fun onBusinessError(e: Throwable) {

                }
            }))
        }
    }
}
