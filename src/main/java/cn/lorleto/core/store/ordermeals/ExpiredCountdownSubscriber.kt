/*
 * On each countdown tick, it polls the order's payment. When the tick value equals the duration,
 * it stops the countdown and tells the activity that polling has expired.
 */
package cn.lorleto.core.store.ordermeals

import cn.lorleto.core.common.CountdownObserver
import cn.lorleto.core.trade.order.meal.MealOrderDetailActivity

class ExpiredCountdownSubscriber(private val duration: Long, private val activity: MealOrderDetailActivity) : CountdownObserver<Long>() {

    override fun onNext(remainingCount: Long) {
        if (duration - remainingCount == 0L) {
            activity.countdownDisposable?.dispose()
            activity.onPollingExpired()
        } else {
            activity.checkOrderPayment(activity.mealOrderDetailInfo.orderNoInfo)
        }
    }
}
