/*
 * Binds courier names into the same item_rejected_reason rows, with the check box following the
 * single selection kept by SingleSelectAdapter2.
 */
package cn.lorleto.core.trade.order.mall

import android.widget.CheckBox
import cn.lorleto.core.R
import cn.lorleto.core.data.TransportCompany
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.recycleview.SingleSelectAdapter2

/** The couriers to choose from, one at the most. */
class TransportCompanyAdapter(list: List<TransportCompany>?) : SingleSelectAdapter2<TransportCompany, BaseViewHolder>(R.layout.item_rejected_reason, list) {

    override fun convert(helper: BaseViewHolder, item: TransportCompany) {
        super.convert(helper, item)
        helper.setText(R.id.tv_reason, item.name)
        // The box's state comes from isItemSelected(). addOnClickListener turns a tap on the box
        // into a child click for the adapter's listener.
        helper.getView<CheckBox>(R.id.cb_reason).isChecked = isItemSelected()
        helper.addOnClickListener(R.id.cb_reason)
    }
}
