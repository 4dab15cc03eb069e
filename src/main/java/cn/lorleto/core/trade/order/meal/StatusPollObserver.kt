/*
 * On each countdown tick, asks the detail activity to check payment for the order. When endTime
 * minus count reaches zero, it disposes the activity's shared countdown and calls
 * onPollingExpired.
 */
package cn.lorleto.core.trade.order.meal

/**
 * Polls the order payment status until the countdown ends.
 */
class StatusPollObserver(private val endTime: Long, private val activity: MealOrderDetailActivity) :
    cn.lorleto.core.common.CountdownObserver<Long>() {
    override fun handleTick(count: Long) {
        val tick = endTime - count
        if (tick == 0L) {
            activity.countdownDisposable?.dispose()
            activity.onPollingExpired()
        } else {
            activity.mealOrderDetailInfo.let {
                activity.checkOrderPayment(it.orderNoInfo)
            }
        }
    }
}
