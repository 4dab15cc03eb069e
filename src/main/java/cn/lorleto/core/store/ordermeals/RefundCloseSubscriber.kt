/*
 * On each countdown tick, it checks whether the order has expired. When the tick value reaches the
 * duration (for example 4 of 4), it stops the countdown and marks the order refund-closed.
 */
package cn.lorleto.core.store.ordermeals

import cn.lorleto.core.common.CountdownObserver
import cn.lorleto.core.data.MealOrderStatus
import cn.lorleto.core.trade.order.meal.MealOrderDetailActivity

class RefundCloseSubscriber(private val duration: Long, private val activity: MealOrderDetailActivity) : CountdownObserver<Long>() {

    override fun onNext(remainingCount: Long) {
        if (duration - remainingCount == 0L) {
            activity.countdownDisposable?.dispose()
            activity.updateOrderStatus(MealOrderStatus.RefundClosed)
        } else {
            activity.checkExpiredOrder(activity.mealOrderDetailInfo.orderNoInfo)
        }
    }
}
