/*
 * Loads nearby stores page by page from the user API and publishes each page through
 * storeListLiveData, read via getStoreListData(). A call with isRefresh resets the page counter to
 * zero before the request is sent. A successful non-empty page advances the counter, so the next
 * call asks for the following page, while a business error posts null. The refresh flag records
 * whether the most recent call was a refresh and is read back through isRefresh().
 */
package cn.lorleto.core.store.search

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.Store
import cn.lorleto.core.data.api.UserApi

class StoreSearchViewModel(application: Application) : BaseViewModel(application) {
    val storeList = mutableListOf<Store>()
    /**
     * Zero-based page index sent with each request; only a refresh resets it and only a non-empty
     * successful page increments it.
     */
    private var pageNo = 0
    var refresh = false

    internal val storeListLiveData = MutableLiveData<List<Store>>()

    fun getNearbyStoreList(longitude: Double?, latitude: Double?, keyword: String = "", isRefresh: Boolean = false) {
        // Set before the request is made, so isRefresh() already reflects this call while its
        // result is still pending.
        refresh = isRefresh
        if (isRefresh) {
            pageNo = 0
        }
        register(UserApi.getNearbyStoreList(longitude, latitude, pageNo, keyword)
                .subscribeWith(object : ApiSubscriber2<List<Store>>() {
                    override fun onBusinessError(e: Throwable) {
                        // Observers receive null here rather than an empty list, and pageNo stays
                        // unchanged.
                        storeListLiveData.value = null
                    }

                    override fun onSuccess(t: List<Store>?) {
                        // Only advance the page when the current one returned data
                        if (!t.isNullOrEmpty()) {
                            // For example, after page 0 returns stores pageNo becomes 1, while an
                            // empty page leaves it at its value so the same page is requested
                            // again.
                            pageNo++
                        }
                        storeListLiveData.value = t
                    }
                }))
    }

    fun getStoreListData(): LiveData<List<Store>> = storeListLiveData

    fun isRefresh(): Boolean {
        return refresh
    }
}
