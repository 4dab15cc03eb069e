/*
 * Drives the unpaid-order countdown. Each tick rewrites the status tip with the minutes left, and
 * when the tick value reaches the duration it swaps in a four-tick countdown watched by the
 * refund-close subscriber.
 */
package cn.lorleto.core.store.ordermeals

import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.common.CountdownObserver
import cn.lorleto.core.common.util.AppLinkRouter
import cn.lorleto.core.common.util.DateUtil
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.trade.order.meal.MealOrderDetailActivity

class UnpaidCountdownSubscriber(private val duration: Long, private val activity: MealOrderDetailActivity) : CountdownObserver<Long>() {

    override fun onNext(remainingCount: Long) {
        if (duration - remainingCount == 0L) {
            activity.countdownDisposable?.dispose()
            // request count down timer for refund close
            activity.countdownDisposable =
                AppLinkRouter.countdown(4L).subscribeWith(RefundCloseSubscriber(4L, activity))
            // The replacement countdown is registered with the activity as well as stored in its
            // field.
            activity.addDisposable(activity.countdownDisposable!!)
        } else {
            // Shows what is left, in whole minutes counted up: duration 900 with value 300 formats 10分钟.
            val countdown = DateUtil.formatDuration((duration - remainingCount + 59) / 60)
            // The tip is set as plain text first; the styling call then gets the same string, the
            // minutes text and the same view.
            activity.findViewById<TextView>(R.id.meal_order_detail_status_tip).text =
                activity.getString(R.string.meal_order_tip_notpay, countdown)
            TextSpanUtils.setColoredTextWithBold(activity.getString(R.string.meal_order_tip_notpay, countdown),
                "#666666", 2, countdown, "#5B6CD4", false,
                activity.findViewById<TextView>(R.id.meal_order_detail_status_tip))

        }
    }

}
