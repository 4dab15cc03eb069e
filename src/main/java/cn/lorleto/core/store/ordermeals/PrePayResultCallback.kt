/*
 * Handles the prepay reply by branching on the pay type read from OrderMealConfirmActivity. Type 0
 * goes straight to an order status check, type 1 hands payData as a string to Alipay and type 2
 * passes payData to WeChat pay. For types 1 and 2, a null reply or null payData only shows the
 * confirm-failed toast, and any other type does nothing.
 */
package cn.lorleto.core.store.ordermeals

import cn.lorleto.core.R
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.common.util.ToastUtils
import cn.lorleto.core.data.MealPrePayResultInfo

class PrePayResultCallback(private val activity: OrderMealConfirmActivity) : ApiSubscriber2<MealPrePayResultInfo>() {
    override fun onSuccess(t: MealPrePayResultInfo?) {
        // Dispatch on the selected pay type of the order
        when (OrderMealConfirmActivity.getSelectPayType(activity)) {
            0 -> {
                OrderMealConfirmActivity.invokeCheckOrderStatus(activity)
            }
            1 -> {
                if (t != null) {
                    if (t.payData != null) {
                        // The HadPayByZlAli flag is set before the Alipay call is started, and
                        // payData is cast to String for it.
                        OrderMealConfirmActivity.setHadPayByZlAli(activity, true)
                        val orderString = t.payData as String
                        OrderMealConfirmActivity.invokePayWithAlipay(activity, orderString)
                    } else {
                        ToastUtils.showStringRes(R.string.tip_confirm_order_failed)
                    }
                } else {
                    ToastUtils.showStringRes(R.string.tip_confirm_order_failed)
                }
            }
            2 -> {
                if (t != null) {
                    if (t.payData != null) {
                        OrderMealConfirmActivity.invokeLaunchWeChatPay(activity, t.payData)
                    } else {
                        ToastUtils.showStringRes(R.string.tip_confirm_order_failed)
                    }
                } else {
                    ToastUtils.showStringRes(R.string.tip_confirm_order_failed)
                }
            }
        }
    }
}
