/*
 * Binds one recharge coupon row: the base class's convert runs first, then the row is reset to its
 * enabled look, its check mark and the item's isSelected flag are set from the adapter's single
 * selection, and the text views are filled from the item's fields.
 */
package cn.lorleto.core.trade.recharge

import android.widget.CheckedTextView
import cn.lorleto.core.R
import cn.lorleto.core.data.RechargeCouponBody
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.recycleview.SingleSelectAdapter2

/**
 * Holds the rows in the given list, which may be null.
 */
class CouponAdapter(data: MutableList<RechargeCouponBody>?) :
    SingleSelectAdapter2<RechargeCouponBody, BaseViewHolder>(R.layout.item_recharge_coupon, data) {
    override fun convert(helper: BaseViewHolder, item: RechargeCouponBody) {
        super.convert(helper, item)
        // The layout is shown first and then hidden when the reward is zero or less, so a reused
        // row that was hidden for an earlier item becomes visible again.
        helper.setVisible(R.id.layout_recharge, true)
        if (item.rechargeReward <= 0)
            helper.setVisible(R.id.layout_recharge, false)
        // 优惠券可用状态布局
        helper.setVisible(R.id.ct_coupon_select, true)
        // 优惠券是否选中布局
        val couponSelect = helper.getView<CheckedTextView>(R.id.ct_coupon_select)
        // Enabled state, flag background and the view_trans overlay are reset on every bind so a
        // reused row keeps no earlier look.
        helper.itemView.isEnabled = true
        helper.setBackgroundRes(R.id.tv_coupon_flag, R.drawable.bg_coupon_enable)
        helper.setVisible(R.id.view_trans, false)
        // A row is checked when it is the adapter's selected row. The same value is written back
        // into item.isSelected.
        couponSelect.isChecked = isItemSelected()
        item.isSelected = isItemSelected()
        // 优惠券标识
        helper.setText(R.id.tv_coupon_flag, "充值券")
        // 优惠券名称
        helper.setText(R.id.tv_coupon_name, item.ticketName)
        // 优惠券有效期
        helper.setText(R.id.tv_coupon_time, item.validDate)
        // 充值最低
        helper.setText(R.id.tv_recharge_min, item.minValue)
        // 优惠券描述
        helper.setText(R.id.tv_coupon_description_expand, item.condition)
        // 充值奖励
        helper.setText(R.id.tv_recharge_price, item.rechargeReward.toString())

        // Registers layout_bottom as a clickable child of this row on each bind.
        helper.addOnClickListener(R.id.layout_bottom)
    }
}
