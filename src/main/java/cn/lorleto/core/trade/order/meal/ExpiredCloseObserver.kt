/*
 * Until the remaining count reaches zero, each tick has the detail activity recheck the order's
 * expiry. At zero it disposes the activity's shared countdown and sets the status to RefundClosed.
 */
package cn.lorleto.core.trade.order.meal

import cn.lorleto.core.data.MealOrderStatus

/**
 * Expired cancel observer
 */
class ExpiredCloseObserver(
    private val endTime: Long,
    private val activity: MealOrderDetailActivity,
) : cn.lorleto.core.common.CountdownObserver<Long>() {
    override fun handleTick(count: Long) {
        // Remaining ticks are endTime minus count, so endTime 4 at count 4 gives 0.
        val tick = endTime - count
        if (tick == 0L) {
            activity.countdownDisposable?.dispose()
            activity.updateOrderStatus(MealOrderStatus.RefundClosed)
        } else {
            activity.mealOrderDetailInfo.let {
                activity.checkExpiredOrder(it.orderNoInfo)
            }
        }
    }
}
