/*
 * Loads the goods of one mall category and publishes the result through goodsListLiveData for
 * observers.
 */
package cn.lorleto.core.main.mall

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData

import cn.lorleto.core.common.DialogTransformers
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.CategoryGoodsInfo
import cn.lorleto.core.data.api.UserApi

class MallGoodsViewModel(application: Application) : BaseViewModel(application) {

    val goodsListLiveData = MutableLiveData<CategoryGoodsInfo>()

    fun loadGoodsList(context: Context, categoryId: Int) {
        // The request is wrapped with a dialog transformer built from the given context, and the
        // subscription is passed to register. Success writes the result, which may be null, via
        // setValue, and LiveData requires that setter to run on the main thread. Business errors
        // leave the LiveData unchanged.
        register(UserApi.getMallCategoryGoodList(categoryId)
                .compose(DialogTransformers.createDialogTransformer(context))
                .subscribeWith(object : ApiSubscriber2<CategoryGoodsInfo>(false) {
                    override fun onSuccess(info: CategoryGoodsInfo?) {
                        goodsListLiveData.value = info
                    }

                    override fun onBusinessError(e: Throwable) {
                    }
                }))
    }
}
