/*
 * Drives the payment countdown on the pay screen. Each tick rewrites the time tip with the time
 * left until endTime, formatted by the server clock helper. When the tick equals endTime, the tip
 * switches to the closed message, the confirm button is disabled, the countdown stops, and a
 * non-cancelable dialog points to the order detail.
 */
package cn.lorleto.core.trade.order.meal

import android.view.View
import android.widget.Button
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.common.util.DateUtil
import com.app.uicomponent.util.ResourceHelper2
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class PayCountdownObserver(
    private val endTime: Long,
    private val activity: MealSelectPayTypeActivity
) : cn.lorleto.core.common.CountdownObserver<Long>() {

    fun updateCountdown(elapsed: Long) {
        // For example, endTime 900 and tick 300 give remaining 600, which is passed to the
        // formatter. Only a tick of exactly 900 takes the timeout branch.
        val remaining = endTime - elapsed
        // Payment time is up: lock the pay button and point the user to the order detail
        if (remaining == 0L) {
            activity.findViewById<TextView>(R.id.txv_time_tip).text =
                ResourceHelper2.getString(R.string.meal_order_tip_notpay_close)
            activity.findViewById<Button>(R.id.btn_confirm).isEnabled = false
            activity.countdownDisposable?.dispose()
            MealSelectPayTypeActivity.showTipDialog(
                activity,
                "支付超时",
                "请前往订单详情查看订单状态",
                "前往订单详情",
                { view -> openOrderDetail(view) },
                cancelable = false
            )
        } else {
            activity.findViewById<TextView>(R.id.txv_time_tip).text =
                activity.getString(
                    R.string.text_mall_pay_remain_time,
                    DateUtil.ServerClockInstance.formatCountdown(remaining)
                )
        }
    }

    override fun onNext(t: Long) {
        updateCountdown(t)
    }

    /**
     * This is the click handler for the dialog button. It opens the order detail and then reports
     * the click to the analytics SDK.
     */
    @SensorsDataInstrumented
    private fun openOrderDetail(view: View) {
        MealOrderDetailActivity.start(activity, MealSelectPayTypeActivity.getOrderId(activity))
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
