/*
 * This poller calls the same order-status endpoint on each countdown tick but routes results to
 * PaymentStatusCallback. The tick that equals endTime sends no request and instead shows the
 * timeout dialog and stops polling.
 */
package cn.lorleto.core.trade.order.meal

import cn.lorleto.core.data.api.UserApi

class PaymentStatusPoller(
    private val endTime: Long,
    private val activity: MealSelectPayTypeActivity
) : cn.lorleto.core.common.CountdownObserver<Long>() {

    fun pollPaymentStatus(elapsed: Long) {
        // Polling window is over: give up waiting for the payment result
        if (endTime - elapsed == 0L) {
            MealSelectPayTypeActivity.showPayTimeoutDialog(activity)
            activity.pollDisposable?.dispose()
        } else {
            UserApi.checkMealOrderStatus(MealSelectPayTypeActivity.getOrderId(activity))
                .subscribeWith(PaymentStatusCallback(activity))
                .also { activity.addSubscription(it) }
        }
    }

    override fun onNext(t: Long) {
        pollPaymentStatus(t)
    }
}
