/*
 * Shows time choices in a single-select list, with each Int counted as 30-minute blocks, so an
 * item of 3 displays 90 minutes through format_min.
 */
package cn.lorleto.core.store.bookseat.adapter

import android.widget.CheckedTextView
import cn.lorleto.core.R
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.recycleview.SingleSelectAdapter2
import com.app.uicomponent.util.ResourceHelper2

class SeatTimeAdapter(data: List<Int>) :
    SingleSelectAdapter2<Int, BaseViewHolder>(R.layout.item_seat_time, data) {

    override fun convert(helper: BaseViewHolder, item: Int) {
        super.convert(helper, item)

        val tv = helper.getView<CheckedTextView>(R.id.txv_time)
        tv.text = ResourceHelper2.getFormattedString(R.string.format_min, item * 30)

        // Checked state comes from the base class's isSelectedPosition, read after super.convert.
        tv.isChecked = isSelectedPosition()
    }
}
