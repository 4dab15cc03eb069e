/*
 * Fetches the goods of one mall category and publishes its product list through goodsListLiveData.
 * Each loadCategoryGoods call starts a new request and passes its subscriber to register from
 * BaseViewModel.
 */
package cn.lorleto.core.main.mall

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.CategoryGoodsInfo
import cn.lorleto.core.data.MallGoods
import cn.lorleto.core.data.api.UserApi

class MallGoodsViewModel2(application: Application) : BaseViewModel(application) {
    val goodsListLiveData: MutableLiveData<List<MallGoods>> = MutableLiveData()

    fun loadCategoryGoods(categoryId: Int) {
        val subscriber = UserApi.getMallCategoryGoodList(categoryId)
            .subscribeWith(object : ApiSubscriber2<CategoryGoodsInfo>(false) {
                override fun onSuccess(info: CategoryGoodsInfo?) {
                    // A null info posts null, which replaces any earlier list for observers.
                    goodsListLiveData.value = info?.productList
                }

                override fun onBusinessError(e: Throwable) {}
            })
        register(subscriber)
    }
}
