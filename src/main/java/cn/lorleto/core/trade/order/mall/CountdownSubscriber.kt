package cn.lorleto.core.trade.order.mall

import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.common.CountdownObserver
import java.util.Locale

/**
 * The pay countdown of an unpaid order: each tick t (seconds since the start) shows the time left in
 * the status tip; at zero the server is asked for the order's status.
 */
class CountdownSubscriber(private val remainTime: Long, private val activity: MallOrderDetailActivity) : CountdownObserver<Long>() {

    override fun onNext(t: Long) {
        val remain = remainTime - t
        if (remain <= 0L) {
            dispose()
            activity.fetchOrderStatus()
        } else {
            val left = String.format(Locale.ROOT, "%02d:%02d", remain / 60, remain % 60)
            activity.findViewById<TextView>(R.id.mall_order_detail_status_tip).text =
                    activity.getString(R.string.mall_order_tip_notpay, left)
        }
    }
}
