/*
 * Binds one seat per list item for the super-screen layout, with the same state handling as the
 * pair adapter: a Selected seat whose client number BookSeatSelection no longer reports is put
 * back to Idle, then the view's enabled, checked, text and colour follow the state. Unlike the
 * pair adapter, every item here is a real Client, so no slot is hidden.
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

class SuperScreenSeatAdapter(data: List<Client>) :
    BaseRecyclerAdapter2<Client, BaseViewHolder>(R.layout.item_seat_couple_super_screen, data) {
    override fun convert(helper: BaseViewHolder, client: Client) {

            // This check runs on every bind, so a seat dropped from the shared selection shows as
            // idle the next time its item is redrawn.
            if (client.getCurrentClientState() == ClientState.Selected) { //如果已经选过
                if (!BookSeatSelection.instance.hasClientNoInRooms(client.seatClientNo)) { //已选座位中没有则恢复空闲
                    client.setCurrentClientState(ClientState.Idle.state)
                }
            }

            val leftSeatView = helper.getView<CheckedTextView>(R.id.seat_view) //座位

            val seatCode = client.clientShowNo
            val clientState = client.getCurrentClientState()

            // A client whose state is null makes this !! throw.
            when (clientState!!) {
                ClientState.Idle -> {
                    leftSeatView.isEnabled = true
                    leftSeatView.isChecked = false
                    leftSeatView.text = seatCode
                    leftSeatView.setTextColor(ResourceHelper2.getColor(R.color.colorSeatIdl))
                }
                ClientState.Busy -> {
                    leftSeatView.isChecked = false
                    leftSeatView.isEnabled = false
                    leftSeatView.text = seatCode
                    leftSeatView.setTextColor(ResourceHelper2.getColor(R.color.colorSeatBusy))
                    leftSeatView.setBackgroundResource(R.drawable.bg_seat_super_screen)
                }
                ClientState.Selected -> {
                    leftSeatView.isEnabled = true
                    leftSeatView.isChecked = true
                    leftSeatView.text = seatCode
                    leftSeatView.setTextColor(ResourceHelper2.getColor(R.color.colorSeatSelected))
                }
                else -> {

                }
            }
    }
}
