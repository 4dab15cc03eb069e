package cn.lorleto.core.store.ordermeals

import cn.lorleto.core.common.CountdownObserver

class ExpiredCountdownSubscriber(private val duration: Long, private val activity: OrderMealDetailActivity) : CountdownObserver<Long>() {

    override fun onNext(remainingCount: Long) {
        // On the final tick, dispose this countdown before marking the order expired. Earlier
        // ticks only refresh the tip.
        if (duration - remainingCount == 0L) {
            activity.countdownDisposable?.dispose()
            activity.onOrderExpired()
        } else {
            activity.updateExpiredTip(activity.mealOrderDetailInfo.orderNoInfo)
        }
    }
}
