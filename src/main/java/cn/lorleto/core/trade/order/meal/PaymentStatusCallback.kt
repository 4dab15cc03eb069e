/*
 * Handles each payment-status poll result. Any status but UnPay, including null data, stops
 * polling and hands off to openOrderDetailAfterPay, while a business error stops polling and shows
 * the timeout dialog.
 */
package cn.lorleto.core.trade.order.meal

import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.data.MealOrderCheckStatus
import cn.lorleto.core.data.MealOrderStatus

class PaymentStatusCallback(
    private val activity: MealSelectPayTypeActivity
) : ApiSubscriber2<MealOrderCheckStatus>(false) {

    override fun onSuccess(data: MealOrderCheckStatus?) {
        if (data?.mealOrderStatus != MealOrderStatus.UnPay) {
            activity.pollDisposable?.dispose()
            MealSelectPayTypeActivity.openOrderDetailAfterPay(activity)
        }
    }

    override fun onBusinessError(error: Throwable) {
        activity.pollDisposable?.dispose()
        MealSelectPayTypeActivity.showPayTimeoutDialog(activity)
    }
}
