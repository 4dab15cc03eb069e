/*
 * Loads mall orders twenty per request through UserApi and publishes each page's list, or null on
 * failure, to mallOrderListLiveData. The page counter is read when a request starts and advanced
 * only when its response arrives, so two calls made before a response both ask for the same page.
 */
package cn.lorleto.core.trade.order.mall

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.network.ApiSubscriber
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.OrderMallList
import cn.lorleto.core.data.OrderMallOrder
import cn.lorleto.core.data.api.UserApi

class MallOrderListViewModel(application: Application) : BaseViewModel(application) {

    val mallOrderListLiveData = MutableLiveData<MutableList<OrderMallOrder>?>()
    /**
     * Reads true after exactly one response since a reset: refresh sets 1, and the first response
     * makes it 2.
     */
    val isOnSecondPage: Boolean
        get() = pageMealIndex == 2
    private var pageMealIndex = 1

    fun getMallOrderList(isRefresh:Boolean = false, status:Int? = -1) {
        if(isRefresh) {
            pageMealIndex = 1
        }
        register(UserApi.getOrderMallOrderList(pageMealIndex, 20, status)
                .subscribeWith(object : ApiSubscriber<OrderMallList>(false) {

                    override fun onSuccess(t: OrderMallList?) {
                        // A null body leaves the counter unchanged, so the next call asks for the
                        // same page again.
                        if (t == null) return
                        pageMealIndex++
                        mallOrderListLiveData.value = t.list
                    }

                    override fun onFailure(e: Throwable) {
                        pageMealIndex++
                        mallOrderListLiveData.value = null
                    }
                }))
    }
}
