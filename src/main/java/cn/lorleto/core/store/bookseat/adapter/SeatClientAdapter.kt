package cn.lorleto.core.store.bookseat.adapter

import android.widget.CheckedTextView
import cn.lorleto.core.R
import cn.lorleto.core.data.Client
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder

/**
 * The seats of a hold, each drawn as a chosen seat with its number.
 */
class SeatClientAdapter(data: List<Client>) : BaseRecyclerAdapter2<Client, BaseViewHolder>(R.layout.item_seat_client, data) {
    override fun convert(helper: BaseViewHolder, client: Client) {
        val seat = helper.getView<CheckedTextView>(R.id.seat_view)
        seat.text = client.clientShowNo
        seat.isChecked = true
    }
}
