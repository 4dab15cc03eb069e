/*
 * Binds each client to a seat cell, with the look taken only from the client's ClientState. Before
 * drawing, a Selected client that BookSeatSelection no longer lists in its rooms is set back to
 * Idle. That way the cell matches the current selection.
 */
package cn.lorleto.core.store.bookseat.adapter

import android.widget.CheckedTextView
import cn.lorleto.core.R
import cn.lorleto.core.data.Client
import cn.lorleto.core.data.ClientState
import cn.lorleto.core.store.bookseat.BookSeatSelection
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

class SeatAdapter(data: List<Client>) : BaseRecyclerAdapter2<Client, BaseViewHolder>(R.layout.item_seat, data) {
    override fun convert(helper: BaseViewHolder, client: Client) {

        // Changing the client here alters the shared Client object, so every later reader sees
        // Idle, not just this cell.
        if (client.getCurrentClientState() == ClientState.Selected
            && !BookSeatSelection.instance.hasClientNoInRooms(client.seatClientNo)
        ) {
            client.setCurrentClientState(ClientState.Idle.state)
        }

        val mTextSeat = helper.getView<CheckedTextView>(R.id.seat_view)
        val clientNo = client.clientShowNo

        // Idle and Selected stay enabled and differ by checked state and text colour. Busy is
        // disabled. Each of these three sets bg_seat, which resets a recycled cell that last
        // showed a division.
        when (client.getCurrentClientState()) {
            ClientState.Idle-> {
                mTextSeat.isEnabled = true
                mTextSeat.isChecked = false
                mTextSeat.text = clientNo

                mTextSeat.setTextColor(ResourceHelper2.getColor(R.color.colorSeatIdl))
                mTextSeat.setBackgroundResource(R.drawable.bg_seat)
            }
            ClientState.Busy-> {
                mTextSeat.isChecked = false
                mTextSeat.isEnabled = false
                mTextSeat.text = clientNo

                mTextSeat.setTextColor(ResourceHelper2.getColor(R.color.colorSeatBusy))
                mTextSeat.setBackgroundResource(R.drawable.bg_seat)
            }
            ClientState.Selected-> {
                mTextSeat.isEnabled = true
                mTextSeat.isChecked = true
                mTextSeat.text = clientNo

                mTextSeat.setTextColor(ResourceHelper2.getColor(R.color.colorSeatSelected))
                mTextSeat.setBackgroundResource(R.drawable.bg_seat)
            }
            // A division cell shows no number and takes the division drawable in place of the seat
            // background.
            ClientState.Division-> {
                mTextSeat.isEnabled = false
                mTextSeat.isChecked = false
                mTextSeat.text = ""

                mTextSeat.setBackgroundResource(R.drawable.ic_seat_division)
            }
        }
    }


}
