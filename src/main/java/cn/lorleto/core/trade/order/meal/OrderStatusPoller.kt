/*
 * On every countdown tick this sends one order-status request and routes the result to
 * OrderStatusCallback, adding each request's subscription to the activity. The tick that equals
 * endTime sends no request and instead shows the timeout dialog and stops polling.
 */
package cn.lorleto.core.trade.order.meal

import cn.lorleto.core.data.api.UserApi

class OrderStatusPoller(
    private val endTime: Long,
    private val activity: MealSelectPayTypeActivity
) : cn.lorleto.core.common.CountdownObserver<Long>() {

    fun pollOrderStatus(elapsed: Long) {
        // Polling window is over: give up waiting for the order status
        if (endTime - elapsed == 0L) {
            MealSelectPayTypeActivity.showPayTimeoutDialog(activity)
            activity.pollDisposable?.dispose()
        } else {
            UserApi.checkMealOrderStatus(MealSelectPayTypeActivity.getOrderId(activity))
                .subscribeWith(OrderStatusCallback(activity))
                .also { activity.addSubscription(it) }
        }
    }

    override fun onNext(t: Long) {
        pollOrderStatus(t)
    }
}
