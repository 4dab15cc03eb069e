/*
 * Binds each RechargeActivityBody to a row and mirrors the base adapter's single selection into
 * the body's selected flag and the row's check box.
 */
package cn.lorleto.core.trade.recharge

import android.widget.CheckedTextView
import cn.lorleto.core.R
import cn.lorleto.core.data.RechargeActivityBody
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.recycleview.SingleSelectAdapter2

/**
 * The older list of recharge offers: each offer's number and the amount it asks for, one at the most
 * checked.
 */
class RechargeSelectActivityAdapter(private val rechargeValue: Int, data: MutableList<RechargeActivityBody>?) :
    SingleSelectAdapter2<RechargeActivityBody, BaseViewHolder>(R.layout.item_select_activity, data) {

    override fun convert(helper: BaseViewHolder, item: RechargeActivityBody) {
        super.convert(helper, item)
        // Writing the flag back keeps the bodies in step with the selection the rows show.
        item.selected = isItemSelected()
        helper.setText(R.id.tv_activity_name, item.chargeActivityNo)
        helper.setText(R.id.tv_activity_status, helper.context.getString(R.string.format_activity_rule, item.rechargeValue?.toInt() ?: 0))
        // The grey overlay shows on every offer whose amount differs from the rechargeValue given
        // to the adapter; with rechargeValue 100, an offer of 200 is covered.
        helper.setVisible(R.id.view_trans, item.rechargeValue?.toInt() != rechargeValue)
        helper.setVisible(R.id.tvTag, false)
        helper.getView<CheckedTextView>(R.id.ct_activity_select).isChecked = isItemSelected()
        // Clicks on the rule icon and the check box go to the item child click listener.
        helper.addOnClickListener(R.id.iv_activity_rule)
        helper.addOnClickListener(R.id.ct_activity_select)
    }
}
