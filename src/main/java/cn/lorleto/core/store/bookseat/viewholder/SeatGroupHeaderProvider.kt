/*
 * Binds a seat-group header row: it puts the header's title in its text view, and a tap on that
 * title calls the retry listener, logs the tap and reports it to Sensors Data click tracking.
 */
package cn.lorleto.core.store.bookseat.viewholder

import android.view.View
import android.widget.TextView
import app.list.ItemBinder
import cn.lorleto.core.R
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.store.bookseat.BookSeatItem
import cn.lorleto.core.store.bookseat.OnRetryListener
import cn.lorleto.core.store.bookseat.SeatGroupHeader
import com.app.uicomponent.recycleview.BaseViewHolder
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class SeatGroupHeaderProvider(private val clickEmptyListener: OnRetryListener):
    ItemBinder<BookSeatItem> {
    override fun getLayoutId(): Int = R.layout.layout_seat_group_header
    override fun bindItem(holder: BaseViewHolder, item: BookSeatItem?, position: Int) {
        // Any item that is not a SeatGroupHeader, including null, makes this cast throw.
        val header: SeatGroupHeader = item as SeatGroupHeader
        val txvTitle = holder.getView<TextView>(R.id.txv_title)
        holder.setText(R.id.txv_title, header.title)
        // The listener is set on every bind and replaces the one left from the view's earlier use.
        txvTitle.setOnClickListener {
            onEmptyHeaderClick(it)
        }
    }

    @SensorsDataInstrumented
    private fun onEmptyHeaderClick(view: View) {
        LogUtil2.e("debug", "seat list header is click")
        clickEmptyListener.onRetry()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
