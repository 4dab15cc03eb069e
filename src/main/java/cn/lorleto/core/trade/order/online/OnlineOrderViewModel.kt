package cn.lorleto.core.trade.order.online

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.OnlineOrderInfo
import cn.lorleto.core.data.OnlineOrderListInfo
import cn.lorleto.core.data.api.UserApi

/**
 * The member's seat reservations, 20 a page from page 1. isRefresh tells the observer whether the
 * last answer is a first page; a failed page posts null.
 */
class OnlineOrderViewModel(application: Application) : BaseViewModel(application) {

    val orders = MutableLiveData<List<OnlineOrderInfo>?>()
    var isRefresh = false
        private set
    private var pageIndex = 1

    fun loadOrders(refresh: Boolean = false) {
        isRefresh = refresh
        if (refresh) {
            pageIndex = 1
        }
        register(UserApi.getReservationOrderList(pageIndex).subscribeWith(object : ApiSubscriber<OnlineOrderListInfo>(false) {
            override fun onSuccess(t: OnlineOrderListInfo?) {
                if (!t?.list.isNullOrEmpty()) {
                    pageIndex++
                }
                orders.value = t?.list
            }

            override fun onFailure(e: Throwable) {
                orders.value = null
            }
        }))
    }
}
