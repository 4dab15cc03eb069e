/*
 * Binds each ReservationOrderSeatInfo to one row of the item_order_seat_expense layout. It fills
 * in client number, status description, tips and price text, and shows the status button only for
 * seats booked successfully. Clicks on that button are passed on through the base adapter's
 * child-click mechanism, so the screen owning the adapter handles them.
 */
package cn.lorleto.core.store.bookseat

import cn.lorleto.core.R
import cn.lorleto.core.data.ReservationOrderPayStatus
import cn.lorleto.core.data.ReservationOrderSeatInfo
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

class SeatExpenseAdapter(private val payStatus: ReservationOrderPayStatus,
                         data: MutableList<ReservationOrderSeatInfo>?) :
        BaseRecyclerAdapter2<ReservationOrderSeatInfo,
                BaseViewHolder>(R.layout.item_order_seat_expense, data) {

    override fun convert(helper: BaseViewHolder,
                         item: ReservationOrderSeatInfo) {
        // The client number is inserted into the seat_charge_client_no format string.
        helper.setText(R.id.txv_seat_expense_client, ResourceHelper2.getFormattedString(
                R.string.seat_charge_client_no, item.seatClientNo))
        helper.setText(R.id.txv_seat_status, item.seatStatusDes)
        helper.setText(R.id.txv_seat_expense_order_time, item.clientSeatTips)
        helper.setText(R.id.txv_seat_expense_price, item.getSeatMoreInfo())
        helper.setVisible(R.id.btn_seat_expense_status, item.hadBookSeatSuccess())
        // The click is registered on every row, whether or not the button is shown.
        helper.addOnClickListener(R.id.btn_seat_expense_status)
    }
}
