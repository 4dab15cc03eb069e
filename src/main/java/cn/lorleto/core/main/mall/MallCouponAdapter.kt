/*
 * Binds one mall coupon per row of a single-selection list, where the valid flag from the
 * constructor applies to every row. Each bind runs the base convert first. It then restores
 * visibility that a recycled row may have lost and styles the row as enabled or disabled. Finally
 * it keeps the checkbox and the coupon's isSelected in step and fills in the texts.
 */
package cn.lorleto.core.main.mall

import android.widget.CheckedTextView


import cn.lorleto.core.R
import cn.lorleto.core.data.MallCoupon

import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.recycleview.SingleSelectAdapter2

class MallCouponAdapter(private val valid: Boolean, mutableList: MutableList<MallCoupon>?) :
        SingleSelectAdapter2<MallCoupon, BaseViewHolder>(R.layout.item_recharge_coupon, mutableList) {

    override fun convert(helper: BaseViewHolder, item: MallCoupon) {

        super.convert(helper, item)

        val layout = R.id.layout_recharge
        // Shown first because rows are reused. A coupon whose couponReward is 0 or below, for
        // example 0, then hides it again.
        helper.setVisible(layout, true)

        if (item.couponReward <= 0) {
            helper.setVisible(layout, false)
        }

        val ctCouponSelect = R.id.ct_coupon_select
        helper.setVisible(ctCouponSelect, true)
        if (valid) {
            val check = helper.getView<CheckedTextView>(ctCouponSelect)
            helper.itemView.isEnabled = true
            helper.setBackgroundRes(R.id.tv_coupon_flag, R.drawable.bg_coupon_enable)
            helper.setVisible(R.id.view_trans, false)
            // isSelected is read from the base adapter after super.convert has run. It is also
            // copied into the coupon so that the model matches what the row shows.
            check.isChecked = isSelected
            item.isSelected = isSelected
        } else {
            val check = helper.getView<CheckedTextView>(ctCouponSelect)
            helper.itemView.isEnabled = false
            helper.setBackgroundRes(R.id.tv_coupon_flag, R.drawable.bg_coupon_disable)
            helper.setVisible(R.id.view_trans, true)
            // Coupons in an invalid list are forced unchecked and cleared in the model, so none of
            // them stays selected.
            check.isChecked = false
            item.isSelected = false
        }


        helper.setText(R.id.tv_coupon_flag, "商城券")
        helper.setText(R.id.tv_coupon_name, item.name)
        helper.setText(R.id.tv_coupon_time, item.validDate)
        helper.setText(R.id.tv_recharge_min, item.minValue)
        helper.setText(R.id.tv_coupon_description_expand, item.condition)
        helper.setText(R.id.tv_recharge_price, item.couponReward.toString())

        // layout_bottom is registered as a child click target of the base adapter rather than
        // handled here.
        helper.addOnClickListener(R.id.layout_bottom)
    }
}
