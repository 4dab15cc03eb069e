/*
 * Renders each YuLeCoupon row, either enabled or greyed out according to the adapter-wide
 * selectable flag, and fills in the coupon name, validity, condition and whole-number reward. In
 * the enabled style it also syncs the row's check view and the item with isSelected.
 */
package cn.lorleto.core.yulecard

import android.view.View
import android.widget.CheckedTextView

import cn.lorleto.core.R
import cn.lorleto.core.data.YuLeCoupon

import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.recycleview.SingleSelectAdapter2
import com.app.uicomponent.util.ResourceHelper2

/**
 * selectable is fixed per adapter instance, so every row shares the same enabled or disabled
 * styling.
 */
class YuLeCardCouponAdapter(
        private val selectable: Boolean,
        data: List<YuLeCoupon>?
) : SingleSelectAdapter2<YuLeCoupon, BaseViewHolder>(R.layout.item_yulecard_coupon, data) {
    override fun convert(helper: BaseViewHolder, item: YuLeCoupon) {
        super.convert(helper, item)
        // Visibility is reset to true before the check because row views are recycled; without it,
        // a row hidden for a zero reward would stay hidden when rebound to a positive one.
        helper.setVisible(R.id.layout_yulecard, true)
        // toInt truncates, so a reward of 0.5 becomes 0 and hides the block, as does any negative
        // value.
        if (item.rewardValue.toInt() <= 0) {
            helper.setVisible(R.id.layout_yulecard, false)
        }
        helper.setVisible(R.id.ct_coupon_select, true)
        val viewSelect = helper.getView<CheckedTextView>(R.id.ct_coupon_select)
        if (selectable) {
            helper.setBackgroundRes(R.id.tv_coupon_flag, R.drawable.bg_coupon_enable)
            helper.setTextColor(R.id.tv_coupon_name, ResourceHelper2.getColor(R.color.colorText))
            helper.setTextColor(R.id.tv_coupon_time, ResourceHelper2.getColor(R.color.colorCouponDescEnable))
            helper.setTextColor(R.id.tv_yulecard_rmb, ResourceHelper2.getColor(R.color.colorCouponContentEnable))
            helper.setTextColor(R.id.tv_yulecard_price, ResourceHelper2.getColor(R.color.colorCouponContentEnable))
            helper.setTextColor(R.id.tv_coupon_description, ResourceHelper2.getColor(R.color.colorCouponDescEnable))
            helper.setTextColor(R.id.tv_coupon_description_expand, ResourceHelper2.getColor(R.color.colorCouponDescEnable))
            // Only this branch writes isSelected to both the check view and the item, keeping the
            // two in step.
            viewSelect.isChecked = isSelected
            item.updateSelected(isSelected)
        } else {
            helper.setBackgroundRes(R.id.tv_coupon_flag, R.drawable.bg_coupon_disable)
            // One colour is fetched once and applied to all six text views.
            val colorDisable = ResourceHelper2.getColor(R.color.colorCouponDisable)
            helper.setTextColor(R.id.tv_coupon_name, colorDisable)
            helper.setTextColor(R.id.tv_coupon_time, colorDisable)
            helper.setTextColor(R.id.tv_yulecard_rmb, colorDisable)
            helper.setTextColor(R.id.tv_yulecard_price, colorDisable)
            helper.setTextColor(R.id.tv_coupon_description, colorDisable)
            helper.setTextColor(R.id.tv_coupon_description_expand, colorDisable)
        }
        helper.setText(R.id.tv_coupon_flag, "购卡券")
        helper.setText(R.id.tv_coupon_name, item.ticketName)
        helper.setText(R.id.tv_coupon_time, item.validDate)
        helper.setText(R.id.tv_coupon_description_expand, item.condition)
        // Truncated to a whole number, so 12.8 displays as "12".
        helper.setText(R.id.tv_yulecard_price, item.rewardValue.toInt().toString())
        helper.addOnClickListener(R.id.layout_bottom)
    }

}
