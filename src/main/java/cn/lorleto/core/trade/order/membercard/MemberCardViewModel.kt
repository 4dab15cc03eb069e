/*
 * Loads member-card orders page by page from UserApi and pushes each page's list to
 * memberCardListLiveData, or null when the request fails. pageNo counts the pages received so far,
 * and each request asks for pageNo + 1. A refresh resets the counter first, so page 1 is fetched
 * again. The refresh flag keeps the kind of the latest call, and isRefresh() returns it.
 */
package cn.lorleto.core.trade.order.membercard

import android.app.Application

import androidx.lifecycle.MutableLiveData

import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.MemberCardListInfo
import cn.lorleto.core.data.MemberCardOrder
import cn.lorleto.core.data.api.UserApi

class MemberCardViewModel(application: Application) : BaseViewModel(application) {
    internal val memberCardListLiveData = MutableLiveData<List<MemberCardOrder>>()
    /**
     * 页码
     */
    var pageNo = 0

    /**
     * 是否刷新
     */
    var refresh = false

    fun loadMemberCardList(isRefresh: Boolean = false) {
        refresh = isRefresh
        if (isRefresh) {
            pageNo = 0
        }
        register(
            UserApi.getMemberCardList(pageNo + 1).subscribeWith(object :
                ApiSubscriber<MemberCardListInfo>(needShowToast = false) {
                override fun onSuccess(t: MemberCardListInfo?) {
                    t?.let {
                        if (!t.list.isNullOrEmpty()) {
                            // The counter moves on only when a non-empty list arrives, so an empty
                            // page leaves it alone and the next call asks for the same page again;
                            // after two non-empty pages, pageNo is 2 and the next request asks for
                            // page 3.
                            pageNo++
                        }
                    }
                    // Set even when t or its list is null, so observers get null both here and on
                    // failure.
                    memberCardListLiveData.value = t?.list
                }

                override fun onFailure(e: Throwable) {
                    memberCardListLiveData.value = null
                }
            })
        )
    }

    fun isRefresh(): Boolean = refresh
}
