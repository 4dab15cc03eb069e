/*
 * Binds each client to a seat cell by ClientStatus, using BookSeatSelection.hasClientNo rather
 * than the room check used by the other seat adapters. The root layout shows a focus background
 * for the focused client. The checked text view shows the number, enabled state, colour and
 * background for the status.
 */
package cn.lorleto.core.store.bookseat.adapter

import android.widget.CheckedTextView
import android.widget.FrameLayout
import cn.lorleto.core.R
import cn.lorleto.core.data.Client
import cn.lorleto.core.data.ClientStatus
import cn.lorleto.core.store.bookseat.BookSeatSelection
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

class SeatAreaAdapter(data: List<Client>) : BaseRecyclerAdapter2<Client, BaseViewHolder>(R.layout.item_seat_area, data) {
    override fun convert(helper: BaseViewHolder, client: Client) {
        // A Selected client whose number BookSeatSelection no longer holds is written back to Idle
        // before drawing.
        if (client.getCurrentClientStatus() == ClientStatus.Selected
            && !BookSeatSelection.instance.hasClientNo(client.seatClientNo)
        ) {
            client.setCurrentClientStatus(ClientStatus.Idle.status)
        }

        val textSeat = helper.getView<CheckedTextView>(R.id.check_view_seat_area)
        val seatBgLayout = helper.getView<FrameLayout>(R.id.layout_seat_area_root)
        // Passing 0 removes the background, so a recycled cell that last showed the focused client
        // loses the focus frame.
        if (client.isCurrentClientFocus()) {
            seatBgLayout.setBackgroundResource(R.drawable.ic_seat_focus_bg)
        } else {
            seatBgLayout.setBackgroundResource(0)
        }

        // The number is set once here for every status, so no branch below sets the text.
        textSeat.text = client.clientShowNo

        when (client.getCurrentClientStatus()) {
            ClientStatus.Idle-> {
                textSeat.isEnabled = true
                textSeat.isChecked = false
                textSeat.setTextColor(ResourceHelper2.getColor(R.color.colorListSeatIdle))
                textSeat.setBackgroundResource(R.drawable.bg_seat)

            }
            // Online and BookSeat look the same: disabled, unchecked and in the busy colour.
            ClientStatus.Online,ClientStatus.BookSeat -> {
                textSeat.isChecked = false
                textSeat.isEnabled = false
                textSeat.setTextColor(ResourceHelper2.getColor(R.color.colorSeatBusy))
                textSeat.setBackgroundResource(R.drawable.bg_seat)
            }
            ClientStatus.Selected -> {
                textSeat.isEnabled = true
                textSeat.isChecked = true
                textSeat.setTextColor(ResourceHelper2.getColor(R.color.colorSeatSelected))
                textSeat.setBackgroundResource(R.drawable.bg_seat)
            }
            // Limited and Disable are both disabled, grey and drawn with the disabled-seat
            // drawable.
            ClientStatus.Limited, ClientStatus.Disable -> {
                textSeat.isEnabled = false
                textSeat.isChecked = false
                textSeat.setTextColor(ResourceHelper2.getColor(R.color.colorGray))
                textSeat.setBackgroundResource(R.drawable.ic_seat_disable)
            }
        }
    }


}
