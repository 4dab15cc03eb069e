/*
 * Loads the mall's categories on each call and keeps two parallel lists, names and ids, where
 * index i of each describes the same category. It then publishes the raw list through
 * goodsCategoryLiveData. Both lists are refilled just before that LiveData is set, so observers
 * can read them when it fires.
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

/**
 * The mall's categories: their names and ids side by side, in the server's order.
 */
class AllCategoryViewModel(application: Application) : BaseViewModel(application) {
    val goodsCategoryNames = ArrayList<String>()
    val goodsCategoryIds = ArrayList<Int>()
    val goodsCategoryLiveData = MutableLiveData<List<CategoryGoodsInfo>>()

    fun loadGoodsCategories(context: Context?) {
        register(UserApi.getMallCategoryInfoList()
            .compose(DialogTransformers.createDialogTransformer(context))
            .subscribeWith(object : ApiSubscriber2<List<CategoryGoodsInfo>>(false) {
                override fun onSuccess(t: List<CategoryGoodsInfo>?) {
                    // A null body changes nothing: the earlier lists and LiveData value stay as
                    // they were.
                    t ?: return
                    goodsCategoryNames.clear()
                    goodsCategoryIds.clear()
                    t.forEach {
                        // A missing name becomes an empty string and a missing id becomes 0, so
                        // both lists always have the same length as the response.
                        goodsCategoryNames.add(it.name ?: "")
                        goodsCategoryIds.add(it.id ?: 0)
                    }
                    goodsCategoryLiveData.value = t
                }

                // A business error is dropped: nothing is posted and the previous data stays.
                override fun onBusinessError(e: Throwable) {
                }
            }))
    }
}
