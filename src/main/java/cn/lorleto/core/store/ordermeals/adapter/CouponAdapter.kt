/*
 * Binds each meal-coupon row in a single-select list. convert resets the recycled row to its
 * enabled, unmasked look and copies the adapter's selection into the check mark and the item. It
 * then fills name, validity and description and calls bindDrink and bindOnline, which show at most
 * one value block, picked by couponRuleType "2" or "1". Every visibility, colour and text is set
 * on each bind, so no state carries over from the item the row showed before.
 */
package cn.lorleto.core.store.ordermeals.adapter

import android.widget.CheckedTextView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.data.UserMealCouponBody
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.recycleview.SingleSelectAdapter2
import com.app.uicomponent.util.ResourceUtils
import java.text.DecimalFormat

class CouponAdapter(data: MutableList<UserMealCouponBody>?) : SingleSelectAdapter2<UserMealCouponBody, BaseViewHolder>(R.layout.item_meal_coupon, data) {


    /**
     * The pattern "#.##" keeps up to two decimals and drops trailing zeros, so 12.5 gives "12.5"
     * and 3.0 gives "3"; null is printed as 0.
     */
    private fun formatPrice(value: Double?): String {
        val decimalFormat = DecimalFormat("#.##")
        return decimalFormat.format(value ?: 0)
    }

    /**
     * Shows the drink block only for rule type "2" with a value from 1 to 100. The shown number is
     * value/10 truncated, so 85 shows "8", 100 shows "10" and 5 shows "0". Any other value,
     * including null, 0 or 150, hides the block.
     */
    private fun bindDrink(helper: BaseViewHolder, item: UserMealCouponBody) {
        val couponValue = item.value
        if ("2" == item.couponRuleType && couponValue != null) {
            if (couponValue in 1..100) {
                helper.setVisible(R.id.layout_drink, true)
                helper.setText(R.id.tv_drink_value, (couponValue / 10f).toInt().toString())
            } else {
                helper.setVisible(R.id.layout_drink, false)
            }
        } else {
            helper.setVisible(R.id.layout_drink, false)
        }

        helper.setTextColor(R.id.tv_drink_value, ResourceUtils.getColor(R.color.colorCouponContentEnable))


        helper.setTextColor(R.id.tv_drink_price, ResourceUtils.getColor(R.color.colorCouponContentEnable))
    }

    /**
     * For rule type "1" with a non-null value, fills the minimum-spend line, using a fixed "none"
     * text when minConsume is 0 or less. It then hides the block again if value is 0 or less;
     * otherwise the price text is formatted from couponValue.
     */
    private fun bindOnline(helper: BaseViewHolder, item: UserMealCouponBody) {
        val couponValue = item.value
        if ("1" == item.couponRuleType && couponValue != null) {
            helper.setVisible(R.id.layout_online, true)
            if (item.minConsume <= 0) {
                helper.setText(R.id.tv_online_min, ResourceUtils.getString(R.string.coupon_min_none))
            } else {
                helper.setText(R.id.tv_online_min, ResourceUtils.getFormattedString(R.string.ticket_info_minvalue,ArithmeticUtils.formatTwoDecimals(item.minConsume)))
            }
            if (couponValue <= 0) {
                helper.setVisible(R.id.layout_online, false)
            } else {
                helper.setText(R.id.tv_online_price, ArithmeticUtils.formatTwoDecimals(item.couponValue))
            }
        } else {
            helper.setVisible(R.id.layout_online, false)
        }

        helper.setTextColor(R.id.tv_online_rmb, ResourceUtils.getColor(R.color.colorCouponContentEnable))

        helper.setTextColor(R.id.tv_online_price, ResourceUtils.getColor(R.color.colorCouponContentEnable))

        helper.setTextColor(R.id.tv_online_min, ResourceUtils.getColor(R.color.colorText))
    }

    override fun convert(helper: BaseViewHolder, item: UserMealCouponBody) {
        super.convert(helper, item)
        val layoutBottom: ConstraintLayout = helper.getView(R.id.layout_bottom)

        helper.setVisible(R.id.layout_bottom, false)

        helper.setVisible(R.id.ct_coupon_select, true)
        val ctCouponSelect: CheckedTextView = helper.getView(R.id.ct_coupon_select)

        helper.itemView.isEnabled = true
        layoutBottom.isEnabled = true
        //灰色遮挡View
        helper.setVisible(R.id.view_trans, false)
        //Tag
        helper.setBackgroundRes(R.id.tv_coupon_flag, R.drawable.bg_coupon_enable)
        // Both take the same isItemSelected() result, so the item's isSelected matches the check
        // mark after each bind.
        ctCouponSelect.isChecked = isItemSelected()
        item.isSelected = isItemSelected()
        //Tag
        helper.setText(R.id.tv_coupon_flag, "商品券")

        helper.setText(R.id.tv_coupon_name, item.couponName)

        helper.setText(R.id.tv_coupon_time, item.validDate)

        helper.setText(R.id.tv_coupon_description_expand, item.couponDes)

        //饮品信息
        bindDrink(helper, item)
        //餐饮信息
        bindOnline(helper, item)

        helper.addOnClickListener(R.id.layout_bottom)
    }
}
