/*
 * Fills each item_online_order row from an OnlineOrderInfo: store name, formatted client number,
 * leave begin and end times, a price line, the status description and the label of a status
 * button. For new-system orders the price line shows the formatted total fee. Other orders show
 * instead whether charging mode is on, as "是" or "否". The button label follows the order status,
 * and the button is registered as a clickable child so its taps reach the adapter's click
 * handling.
 */
package cn.lorleto.core.trade.order.online

import cn.lorleto.core.R
import cn.lorleto.core.data.OnlineOrderInfo
import cn.lorleto.core.data.ReservationOrderStatus

import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

class OnlineOrderAdapter(list: MutableList<OnlineOrderInfo>?) :
        BaseRecyclerAdapter2<OnlineOrderInfo, BaseViewHolder>(R.layout.item_online_order, list) {

    /**
     * Called once per bound row. Every text is set on every call, because recycled views may still
     * hold a previous order's values.
     */
    override fun convert(helper: BaseViewHolder, item: OnlineOrderInfo) {
        helper.setText(R.id.tv_store_name, item.storeName)
        helper.setText(
                R.id.tv_client,
                String.format(
                        ResourceHelper2.getString(R.string.online_order_number), item.orderClientNo
                )
        )
        helper.setText(R.id.tv_time_begin, item.orderLeaveBegin)
        helper.setText(R.id.tv_time_end, item.orderLeaveEnd)

        // Two layouts of price text: online_order_amount filled with formatTotalFee for new-system
        // orders, otherwise online_order_price filled with a yes/no string taken from
        // isChargingMode.
        if (item.isNewSystemType) {
            helper.setText(
                        R.id.tv_price,
                        String.format(
                                ResourceHelper2.getString(R.string.online_order_amount),
                                item.formatTotalFee
                        )
                )
        } else {
            helper.setText(
                        R.id.tv_price,
                        String.format(
                                ResourceHelper2.getString(R.string.online_order_price),
                                if (item.isChargingMode) "是" else "否"
                        )
                )
        }

        helper.setText(R.id.tv_status, item.statusDes)

        // Cancel, Completed and OrderFailed all get the same reboot label, Waited gets the share
        // label and Processing gets the processing label.
        when (item.status) {
            ReservationOrderStatus.Cancel,
            ReservationOrderStatus.Completed,
            ReservationOrderStatus.OrderFailed -> {
                helper.setText(
                        R.id.item_online_status_btn,
                        ResourceHelper2.getString(R.string.online_order_button_reboot)
                )
            }
            ReservationOrderStatus.Waited -> {
                helper.setText(R.id.item_online_status_btn, ResourceHelper2.getString(R.string.online_order_button_share))
            }
            ReservationOrderStatus.Processing -> {
                helper.setText(
                        R.id.item_online_status_btn,
                        ResourceHelper2.getString(R.string.online_order_button_order_processing)
                )
            }
        }

        // Registered on each bind, whatever the status, so every row's button is clickable.
        helper.addOnClickListener(R.id.item_online_status_btn)
    }

    companion object {
        private const val REMAIN_TIME = 10 * 60
    }
}
