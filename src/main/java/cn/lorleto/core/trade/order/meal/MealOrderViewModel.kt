/*
 * Loads the meal order list one page at a time and publishes each page through
 * mealOrderListLiveData, where null marks a page that failed with a business error. Callers choose
 * between refresh and next page, and they use isOnSecondPage to tell whether the latest result was
 * the first page.
 */
package cn.lorleto.core.trade.order.meal

import android.app.Application
import androidx.lifecycle.MutableLiveData
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.viewmodel.BaseViewModel
import cn.lorleto.core.data.MealOrderInfo
import cn.lorleto.core.data.api.UserApi

class MealOrderViewModel(application: Application) : BaseViewModel(application) {
    val mealOrderListLiveData = MutableLiveData<MutableList<MealOrderInfo>?>()
    val paymentLiveData = MutableLiveData<List<String>>()
    /**
     * The next page to request, starting at 1. It advances after every response, whether it
     * succeeds or fails with a business error.
     */
    private var pageMealIndex: Int = 1

    /**
     * True right after page 1 has been delivered, because each response moves the index from 1 to
     * 2.
     */
    fun isOnSecondPage(): Boolean {
        return pageMealIndex == 2
    }

    fun loadMealOrderList(isRefresh: Boolean = false) {
        if (isRefresh) {
            pageMealIndex = 1
        }
        val status = arrayListOf<String>()
        status.add("0")

        register(UserApi.getOrderMealOrderList(status, pageMealIndex)
                .subscribeWith(object : ApiSubscriber2<MutableList<MealOrderInfo>?>(needShowToast = false) {
                    override fun onSuccess(t: MutableList<MealOrderInfo>?) {
                        // The index advances before the value is published, so an observer that
                        // calls isOnSecondPage sees true when page 1 arrives.
                        pageMealIndex += 1
                        mealOrderListLiveData.value = t
                    }

                    override fun onBusinessError(e: Throwable) {
                        // A failed page still advances the index, so the next load without refresh
                        // asks for the following page.
                        pageMealIndex += 1
                        mealOrderListLiveData.value = null
                    }
                }))
    }


}
