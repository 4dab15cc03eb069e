/*
 * Renders a list of seat pairs, one pair per row item, into two checkable text views, left and
 * right. Before drawing, a seat marked Selected is checked against the shared BookSeatSelection
 * and drops back to Idle if that selection does not hold its client number, so redraws follow the
 * shared selection rather than per-seat state. The adapter only registers child clicks on both
 * views; the code that sets the item-child click listener handles them.
 */
package cn.lorleto.core.store.bookseat.adapter

import android.view.View
import android.widget.CheckedTextView
import cn.lorleto.core.R
import cn.lorleto.core.data.Client
import cn.lorleto.core.data.ClientState
import cn.lorleto.core.store.bookseat.BookSeatSelection
import cn.lorleto.core.store.bookseat.ClientPair
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

class SeatCoupleAdapter(data: List<ClientPair>) :
    BaseRecyclerAdapter2<ClientPair, BaseViewHolder>(R.layout.item_seat_couple, data) {

    private fun updateSeatView(client: Client?, view: CheckedTextView) {

        // An empty half of a pair is hidden with INVISIBLE rather than GONE, so it still takes its
        // slot and the other seat keeps its grid position.
        if (client == null) {
            view.visibility = View.INVISIBLE
        } else {
            view.visibility = View.VISIBLE

            if (client.getCurrentClientState() == ClientState.Selected) { //如果已经选过
                // The reset changes the Client object itself, not only the view, so the seat stays
                // Idle wherever it is read next.
                if (!BookSeatSelection.instance.hasClientNoInRooms(client.seatClientNo)) { //已选座位中没有则恢复空闲
                    client.setCurrentClientState(ClientState.Idle.state)
                }
            }

            val seatCode = client.clientShowNo
            val clientState = client.getCurrentClientState()

            // A client whose state is null makes this !! throw.
            when (clientState!!) {
                ClientState.Idle -> {
                    view.isEnabled = true
                    view.isChecked = false
                    view.text = seatCode
                    view.setTextColor(ResourceHelper2.getColor(R.color.colorSeatIdl))
                }
                ClientState.Busy -> {
                    view.isChecked = false
                    view.isEnabled = false
                    view.text = seatCode
                    view.setTextColor(ResourceHelper2.getColor(R.color.colorSeatBusy))
                    view.setBackgroundResource(R.drawable.bg_seat)
                }
                ClientState.Selected -> {
                    view.isEnabled = true
                    view.isChecked = true
                    view.text = seatCode
                    view.setTextColor(ResourceHelper2.getColor(R.color.colorSeatSelected))
                }
                else -> {

                }
            }
        }

    }

    override fun convert(helper: BaseViewHolder, t: ClientPair) {

        val leftSeatView = helper.getView<CheckedTextView>(R.id.seat_view_left) //座位
        val rightSeatView = helper.getView<CheckedTextView>(R.id.seat_view_right)

        updateSeatView(t.leftClient, leftSeatView)
        updateSeatView(t.rightClient, rightSeatView)

        helper.addOnClickListener(R.id.seat_view_left)
        helper.addOnClickListener(R.id.seat_view_right)
    }
}
