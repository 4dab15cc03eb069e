/*
 * Pages through mall stores near an optional location and keeps the next page number between
 * calls. getStoreList sends the current pageNo to UserApi and posts the response's store list, or
 * null on failure, to storeListLiveData. isRefreshing reports whether the latest request was a
 * refresh.
 */
package cn.lorleto.core.main.mall

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.MallGoodStoreInfo
import cn.lorleto.core.data.Store
import cn.lorleto.core.data.api.UserApi

class MallStoreViewModel(application: Application) : BaseViewModel(application) {

    private var pageNo = 1

    val storeListLiveData = MutableLiveData<List<Store>?>()

    val storeList: MutableList<Store> = mutableListOf()

    var refresh = false

    fun isRefreshing() = refresh

    fun getStoreList(
        longitude: Double?,
        latitude: Double?,
        limitShops: String,
        isRefresh: Boolean = false
    ) {
        // The refresh flag reflects only the latest call, and a refresh restarts paging at page 1.
        refresh = isRefresh
        if (isRefresh) {
            pageNo = 1
        }
        register(
            UserApi.getMallStoreList(
                longitude,
                latitude,
                limitShops,
                pageNo
            )
                .subscribeWith(object : ApiSubscriber<MallGoodStoreInfo?>() {
                    override fun onSuccess(data: MallGoodStoreInfo?) {
                        data?.storeInfoList?.let {
                            // The page number advances only when stores came back, so an empty or
                            // missing list makes the next call ask for the same page again; after
                            // page 1 returns ten stores, the next call asks for page 2.
                            if (it.isNotEmpty()) {
                                pageNo++
                            }
                        }
                        storeListLiveData.value = data?.storeInfoList
                    }

                    override fun onFailure(e: Throwable) {
                        storeListLiveData.value = null
                    }
                })
        )
    }
}
