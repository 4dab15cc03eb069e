/*
 * Binds each offline cost entry to a list row that has an amount line and an optional coupon line,
 * both filled according to the entry's cost type. The row layout is inflated by the base adapter
 * from item_offline_discount, and convert runs for each bound row. Every call resets visibility
 * first, then the branch for the cost type sets titles, formatted amounts and colours. Only the
 * Normal and AllNight branches show the coupon line, but a click listener for that line is
 * registered for every row.
 */
package cn.lorleto.core.trade.offline

import android.view.View
import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.LogUtil2
import cn.lorleto.core.data.OfflineCostInfo
import cn.lorleto.core.data.OfflineCostType
import com.app.uicomponent.linearlayout.AutoPaddingHeightLayout
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

class OfflineDiscountAdapter(list: MutableList<OfflineCostInfo>?) : BaseRecyclerAdapter2<OfflineCostInfo, BaseViewHolder>(R.layout.item_offline_discount, list) {
    /**
     * Amounts go through formatTwoDecimals before they are inserted into a string resource, so
     * 12.5 is shown as "12.50" inside format_pay_money or format_use_discount_amount.
     */
    override fun convert(helper: BaseViewHolder, item: OfflineCostInfo) {
        helper.setText(R.id.txv_offline_cost_name, item.costName)
        // The base state is reset on every bind so a reused row from a coupon entry does not keep
        // its coupon line visible when it is bound to a Goods, Birthday, YuLeCardFree or Time
        // entry.
        helper.setVisible(R.id.layout_offline_cost_amount, true)
        helper.setVisible(R.id.layout_offline_cost_coupon_amount, false)
        val layoutOfflineCostAmount = helper.getView<AutoPaddingHeightLayout>(R.id.layout_offline_cost_amount)
        val layoutOfflineCostCouponAmount = helper.getView<AutoPaddingHeightLayout>(R.id.layout_offline_cost_coupon_amount)
        // Branches differ only in which lines appear and which format and colour they use; Goods
        // shows the plain total with no coupon line.
        when (item.costType) {
            OfflineCostType.Normal -> {
                layoutOfflineCostAmount.setTitle("上网费用")
                layoutOfflineCostAmount.setContent(ResourceHelper2.getFormattedString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(item.costTotalAmount)))
                layoutOfflineCostAmount.setContentColor(ResourceHelper2.getColor(R.color.colorText))

                helper.setVisible(R.id.layout_offline_cost_coupon_amount, true)
                layoutOfflineCostCouponAmount.setTitle("上网抵扣券")
                // The coupon text comes ready-made from the item rather than being formatted here,
                // and the arrow is shown because this line is the tappable coupon picker.
                layoutOfflineCostCouponAmount.setContent(item.onlineCouponContent)
                layoutOfflineCostCouponAmount.setContentColor(ResourceHelper2.getColor(R.color.colorRed))
                layoutOfflineCostCouponAmount.setArrowVisible(View.VISIBLE)
                LogUtil2.e("debug", "coupon count = ${item.onlineCouponCount} ; coupon amount = ${item.discountAmount}")
                // This final colour replaces the one set just above. With a coupon count of 0 the
                // text is gray; with coupons and discountAmount greater than 0 it is red; with
                // coupons but a discount of 0 or less it is blue.
                if (item.onlineCouponCount == 0) layoutOfflineCostCouponAmount.setContentColor(ResourceHelper2.getColor(R.color.colorTextGray)) else if (item.discountAmount > 0) layoutOfflineCostCouponAmount.setContentColor(ResourceHelper2.getColor(R.color.colorRed)) else layoutOfflineCostCouponAmount.setContentColor(ResourceHelper2.getColor(R.color.blueText))
            }
            OfflineCostType.AllNight -> {
                layoutOfflineCostAmount.setTitle("上网费用")
                layoutOfflineCostAmount.setContentColor(ResourceHelper2.getColor(R.color.colorText))
                layoutOfflineCostAmount.setContent(ResourceHelper2.getFormattedString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(item.costTotalAmount)))

                helper.setVisible(R.id.layout_offline_cost_coupon_amount, true)
                layoutOfflineCostCouponAmount.setTitle("通宵半价抵扣券")
                // The half-price coupon shows costCouponAmount in the discount format with no
                // arrow, so it reads as fixed rather than selectable.
                layoutOfflineCostCouponAmount.setContent(ResourceHelper2.getFormattedString(R.string.format_use_discount_amount, ArithmeticUtils.formatTwoDecimals(item.costCouponAmount)))
                layoutOfflineCostCouponAmount.setArrowVisible(View.GONE)
                layoutOfflineCostCouponAmount.setContentColor(ResourceHelper2.getColor(R.color.colorRed))
            }
            OfflineCostType.Goods -> {
                layoutOfflineCostAmount.setTitle("上网费用")
                layoutOfflineCostAmount.setContent(ResourceHelper2.getFormattedString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(item.costTotalAmount)))
                layoutOfflineCostAmount.setContentColor(ResourceHelper2.getColor(R.color.colorText))
            }
            // Both free-order types share one branch: the total is shown as the waived amount in
            // red.
            OfflineCostType.Birthday, OfflineCostType.YuLeCardFree -> {
                layoutOfflineCostAmount.setTitle("免单金额")
                layoutOfflineCostAmount.setContent(ResourceHelper2.getFormattedString(R.string.format_use_discount_amount, ArithmeticUtils.formatTwoDecimals(item.costTotalAmount)))
                layoutOfflineCostAmount.setContentColor(ResourceHelper2.getColor(R.color.colorRed))
            }
            OfflineCostType.Time -> {
                layoutOfflineCostAmount.setTitle("减免金额")
                layoutOfflineCostAmount.setContent(ResourceHelper2.getFormattedString(R.string.format_use_discount_amount, ArithmeticUtils.formatTwoDecimals(item.costTotalAmount)))
                layoutOfflineCostAmount.setContentColor(ResourceHelper2.getColor(R.color.colorRed))
            }
        }
        // This is registered even when the coupon line is hidden, so any click handling must check
        // the item's cost type.
        helper.addOnClickListener(R.id.layout_offline_cost_coupon_amount)
    }
}
