/*
 * Reacts to one order-status poll result. Any status other than UnPay stops polling, opens the
 * order detail and closes the pay screen, while a business error stops polling and shows the
 * timeout dialog.
 */
package cn.lorleto.core.trade.order.meal

import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.data.MealOrderCheckStatus
import cn.lorleto.core.data.MealOrderStatus

class OrderStatusCallback(
    private val activity: MealSelectPayTypeActivity
) : ApiSubscriber2<MealOrderCheckStatus>(false) {

    override fun onSuccess(data: MealOrderCheckStatus?) {
        // Null data also differs from UnPay, so it takes this branch.
        if (data?.mealOrderStatus != MealOrderStatus.UnPay) {
            activity.pollDisposable?.dispose()
            MealOrderDetailActivity.start(activity, MealSelectPayTypeActivity.getOrderId(activity))
            activity.finish()
        }
    }

    override fun onBusinessError(error: Throwable) {
        activity.pollDisposable?.dispose()
        MealSelectPayTypeActivity.showPayTimeoutDialog(activity)
    }
}
