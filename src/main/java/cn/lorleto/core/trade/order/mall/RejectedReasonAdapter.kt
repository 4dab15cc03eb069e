/*
 * Binds after-sale reasons into item_rejected_reason rows, whose check box follows the single
 * selection kept by SingleSelectAdapter2.
 */
package cn.lorleto.core.trade.order.mall

import android.widget.CheckBox
import cn.lorleto.core.R
import cn.lorleto.core.data.RejectedReason
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.recycleview.SingleSelectAdapter2

/** The after-sale reasons to choose from, one at the most. */
class RejectedReasonAdapter(list: List<RejectedReason>?) : SingleSelectAdapter2<RejectedReason, BaseViewHolder>(R.layout.item_rejected_reason, list) {

    override fun convert(helper: BaseViewHolder, item: RejectedReason) {
        super.convert(helper, item)
        helper.setText(R.id.tv_reason, item.reason)
        // The box's state comes from isItemSelected(). addOnClickListener turns a tap on the box
        // into a child click for the adapter's listener.
        helper.getView<CheckBox>(R.id.cb_reason).isChecked = isItemSelected()
        helper.addOnClickListener(R.id.cb_reason)
    }
}
