/*
 * Fetches the application list one page of 20 at a time, filtered by orderId when it is set.
 * pageRejectedIndex holds the next page to request. A refresh resets it to 1, and each success or
 * business error advances it. Each response replaces the LiveData value with just that page.
 * Merging pages, if it happens, is left to the observer.
 */
package cn.lorleto.core.trade.order.mall

import android.app.Application

import androidx.lifecycle.MutableLiveData

import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.MallOrderRejected
import cn.lorleto.core.data.RejectedMallList
import cn.lorleto.core.data.api.UserApi

class MallRejectedListViewModel(application: Application): BaseViewModel(application) {

    val mallRejectedListLiveData = MutableLiveData<MutableList<MallOrderRejected>>()

    private var pageRejectedIndex = 1

    /** The order whose applications are listed; null lists them all. */
    var orderId: Int? = null

    fun fetchMallRejectedList(isRefresh: Boolean = false, status: Int? = -1) {
        if (isRefresh) {
            pageRejectedIndex = 1
        }

        // The filter is read at request time, so orderId must be set before calling.
        register(UserApi.getOrderMallRejectedList(pageRejectedIndex, 20, orderId).subscribeWith(object : ApiSubscriber2<RejectedMallList>(false) {
            override fun onSuccess(data: RejectedMallList?) {
                data?.let {
                    // A null body neither advances the page nor posts anything, so the next call
                    // retries the same page.
                    pageRejectedIndex++
                    mallRejectedListLiveData.value = it.list
                }
            }
            override fun onBusinessError(error: Throwable) {
                // An error still moves past the page and posts null, which observers can tell
                // apart from an empty list.
                pageRejectedIndex++
                mallRejectedListLiveData.value = null
            }
        }))
    }

    /**
     * After one response following a refresh, the index has gone from 1 to 2, so this is true.
     * Because errors also advance the index, it is true after a failed first page as well.
     */
    fun isFirstPageLoaded() : Boolean {
        return pageRejectedIndex == 2
    }
}
