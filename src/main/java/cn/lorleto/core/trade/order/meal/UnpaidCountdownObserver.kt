/*
 * Drives the unpaid-order countdown. Each tick rewrites and restyles the detail screen's status
 * tip with the time left. At zero it replaces the activity's shared countdown with a 4-tick run
 * watched by ExpiredCloseObserver.
 */
package cn.lorleto.core.trade.order.meal

import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.DateUtil
import cn.lorleto.core.common.util.TextSpanUtils

/**
 * Countdown Observer
 */
class UnpaidCountdownObserver(private val endTime: Long, private val activity: MealOrderDetailActivity) :
    cn.lorleto.core.common.CountdownObserver<Long>() {
    override fun handleTick(count: Long) {
        val tick = endTime - count
        if (tick == 0L) {
            // Disposes the finished countdown before the field is overwritten with the new one.
            activity.countdownDisposable?.dispose()
            // Storing the new run in countdownDisposable lets ExpiredCloseObserver dispose it at
            // its own zero. Its endTime of 4 matches the countdown length.
            activity.countdownDisposable =
                    AppLinkRouter
                            .countdown(4L)
                            .subscribeWith(ExpiredCloseObserver(4L, activity))
            activity.addDisposable(activity.countdownDisposable!!)
        } else {
            // (tick + 59) / 60 rounds up to whole units of 60, so tick 61 shows 2 and tick 60
            // shows 1.
            activity.findViewById<TextView>(R.id.meal_order_detail_status_tip).text =
                activity.getString(
                        R.string.meal_order_tip_notpay,
                        DateUtil.formatDuration((tick + 59) / 60)
                )
            // Re-renders the same text in the base grey, with the formatted duration in a second
            // colour.
            TextSpanUtils.setColoredTextWithBold(
                    activity.getString(R.string.meal_order_tip_notpay, DateUtil.formatDuration((tick + 59) / 60)),
                    "#666666",
                    2,
                    DateUtil.formatDuration((tick + 59) / 60),
                    "#5B6CD4",
                    false,
                    activity.findViewById(R.id.meal_order_detail_status_tip)
            )
        }
    }
}
