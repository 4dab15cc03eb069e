/*
 * Binds each client to a seat cell whose background marks it as a dark seat or a plain one.
 * Whether a seat is dark depends only on its position in the adapter's data. Before drawing, a
 * Selected client that BookSeatSelection no longer lists in its rooms is set back to Idle. The
 * enabled, checked and colour state then follows the client's ClientState.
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

class BlackSeatAdapter(data: List<Client>) : BaseRecyclerAdapter2<Client, BaseViewHolder>(R.layout.item_seat_black, data) {
    override fun convert(helper: BaseViewHolder, client: Client) {
        // The check runs on every bind and writes the Idle state into the Client object itself, so
        // later reads see Idle.
        if (client.getCurrentClientState() == ClientState.Selected
            && !BookSeatSelection.instance.hasClientNoInRooms(client.seatClientNo)
        ) {
            client.setCurrentClientState(ClientState.Idle.state)
        }

        // With fewer than 7 seats, a list of exactly 4 darkens indexes 0–1 and a list of 5 or 6
        // darkens indexes 0–2. Lists of 1 to 3 seats, or 0, are never dark. From 7 seats on, bands
        // of six alternate starting with dark: 0–5, 12–17 and 24–29 are dark, so index 13 is dark
        // and index 8 is not. Index 30 and above is never dark.
        val isBlack = when {

            getData().size < 7 -> {
                (getData().size == 4 && getData().indexOf(
                    client
                ) < 2) || (getData().size > 4 && getData().indexOf(client) < 3)
            }

            else -> {
                val index = getData().indexOf(client)
                index < 6 || index in 12..17 || index in 24..29

            }
        }

        val mTextSeat = helper.getView<CheckedTextView>(R.id.seat_view)
        if (isBlack) {
            mTextSeat.setBackgroundResource(R.drawable.bg_seat_black)
        } else {
            mTextSeat.setBackgroundResource(R.drawable.bg_seat)
        }

        val clientNo = client.clientShowNo

        when (client.getCurrentClientState()) {
            ClientState.Idle-> {
                mTextSeat.isEnabled = true
                mTextSeat.isChecked = false
                mTextSeat.text = clientNo
                mTextSeat.setTextColor(ResourceHelper2.getColor(R.color.colorSeatIdl))
            }
            ClientState.Busy-> {
                mTextSeat.isChecked = false
                mTextSeat.isEnabled = false
                mTextSeat.text = clientNo
                mTextSeat.setTextColor(ResourceHelper2.getColor(R.color.colorSeatBusy))

            }
            ClientState.Selected-> {
                mTextSeat.isEnabled = true
                mTextSeat.isChecked = true
                mTextSeat.text = clientNo
                mTextSeat.setTextColor(ResourceHelper2.getColor(R.color.colorSeatSelected))

            }
            // The division drawable replaces whichever dark or plain background was set above.
            ClientState.Division-> {
                mTextSeat.isEnabled = false
                mTextSeat.isChecked = false
                mTextSeat.text = ""
                mTextSeat.setBackgroundResource(R.drawable.ic_seat_division)
            }
        }
    }

}
