/*
 * Binds each recharge activity into a selectable row of item_select_activity, on top of the
 * single-select base adapter, whose convert runs first. The constructor flag isValid decides for
 * the whole list whether rows are selectable or greyed out behind an overlay. Taps on the name,
 * the rule icon and the check box are registered as child clicks for the host to handle.
 */
package cn.lorleto.core.trade.recharge

import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.data.RechargeActivityNewBody
import cn.lorleto.core.data.UserType
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.recycleview.SingleSelectAdapter2
import com.app.uicomponent.util.ResourceHelper2

/**
 * isValid applies to every row alike, not to each item, so one adapter shows either only
 * selectable or only disabled activities.
 */
class RechargeActivityAdapter(private val isValid: Boolean, data: MutableList<RechargeActivityNewBody>?) : SingleSelectAdapter2<RechargeActivityNewBody, BaseViewHolder>(R.layout.item_select_activity, data) {

    override fun convert(helper: BaseViewHolder, item: RechargeActivityNewBody) {
        super.convert(helper, item)
        val tvActivityName = helper.getView<TextView>(R.id.tv_activity_name)
        val ctActivitySelect = helper.getView<CheckedTextView>(R.id.ct_activity_select)
        val ivActivityRule = helper.getView<ImageView>(R.id.iv_activity_rule)
        val timeTv = helper.getView<TextView>(R.id.tv_activity_status)
        if (isValid) {
            helper.setVisible(R.id.view_trans, false)
            helper.itemView.isEnabled = true
            // Copies the base adapter's isItemSelected() result into the model, so the item's
            // selected flag matches the check box drawn on the next line.
            item.selected = isItemSelected()
            ctActivitySelect.isChecked = isItemSelected()
            ctActivitySelect.isEnabled = true
            ctActivitySelect.setBackgroundResource(R.drawable.bg_circle_check_text)
        } else {
            // Invalid activities are covered by a translucent overlay and cannot be selected
            helper.setVisible(R.id.view_trans, true)
            helper.itemView.isEnabled = false
            item.selected = isItemSelected()
            // The rule icon stays enabled on a disabled row, and its click listener is still
            // registered below.
            ivActivityRule.isEnabled = true
            ctActivitySelect.isChecked = isItemSelected()
            ctActivitySelect.isEnabled = false
            ctActivitySelect.setBackgroundResource(R.drawable.ic_checkbox_disable)
        }
        // The name stays enabled in both branches, so its click, registered only when a name
        // exists, still fires on invalid rows.
        tvActivityName.isEnabled = true
        item.activityName?.let {
            // The rule icon is drawn inline after the name, so the separate icon view is hidden
            TextSpanUtils.setTextWithLeadingIcon(
                helper.context, TextSpanUtils.splitByWidth(it, 15), R.drawable.icon_rule, tvActivityName)
            helper.addOnClickListener(R.id.tv_activity_name)
            helper.setVisible(R.id.iv_activity_rule, false)
        }
        timeTv.text = item.durationTypeString
        // Reset before the when because row views are recycled; without it, a tag shown for a
        // YULECARD item would stay on a later row of another use type.
        helper.setVisible(R.id.tvTag, false)
        when (item.useType) {
            UserType.YULECARD -> {
                helper.setVisible(R.id.tvTag, true)
                helper.setText(R.id.tvTag, ResourceHelper2.getString(R.string.activity_scope_yule_card_only))
            }
            else -> {
            }
        }
        // Registered on every bind, even when the name branch above has hidden this icon.
        helper.addOnClickListener(R.id.iv_activity_rule)
        helper.addOnClickListener(R.id.ct_activity_select)
    }
}
