/*
 * Shows a popup that breaks down an offline charge: the total and the service fee, plus optional
 * coupon lines for the yule card and for coupons. showFees fills these views, and
 * setOnCloseListener wires the close button. Both look their views up afresh on each call, so the
 * layout must already be inflated by BasePopup before either is called.
 */
package cn.lorleto.core.trade.offline

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.base.BasePopup
import cn.lorleto.core.common.util.ArithmeticUtils
import com.app.uicomponent.util.ResourceHelper2

class OfflineCostPopup(context: Context, width: Int, height: Int) :
    BasePopup(context, width, height) {

    override fun getLayoutId(): Int {
        return R.layout.layout_offline_cost
    }

    /**
     * Each optional line is shown only when its fee is above zero. A fee of zero or less sets it
     * GONE, so it takes no space in the popup.
     */
    fun showFees(
        onlineFee: Double,
        serviceFee: Double,
        yuleCardFee: Double,
        couponFee: Double
    ) {
        val tv_offline_cost_fee: TextView = findView(R.id.tv_offline_cost_fee)
        val tv_offline_service_cost_fee: TextView = findView(R.id.tv_offline_service_cost_fee)
        val tv_online_yulecard_fee: TextView = findView(R.id.tv_online_yulecard_fee)
        val layout_yulecard_fee: View = findView(R.id.layout_yulecard_fee)
        val tv_online_coupon_fee: TextView = findView(R.id.tv_online_coupon_fee)
        val layout_coupon_fee: View = findView(R.id.layout_coupon_fee)

        // Only the online fee and the service fee make up the headline total; the yule card and
        // coupon amounts are shown but not added. For example, onlineFee 10.5 and serviceFee 1.2
        // give a totalCost of 11.7, which is then formatted to two decimals.
        val totalCost = ArithmeticUtils.add(onlineFee, serviceFee)
        tv_offline_cost_fee.text = String.format(
            ResourceHelper2.getString(R.string.format_pay_money),
            ArithmeticUtils.formatTwoDecimals(totalCost)
        )

        if (serviceFee > 0) {
            tv_offline_service_cost_fee.visibility = View.VISIBLE
            tv_offline_service_cost_fee.text = String.format(
                ResourceHelper2.getString(R.string.service_amount),
                ArithmeticUtils.formatTwoDecimals(serviceFee)
            )
        } else {
            tv_offline_service_cost_fee.visibility = View.GONE
        }

        // The yule card and coupon lines hide their whole container layout, not just the TextView,
        // so any label next to the amount disappears with it.
        if (yuleCardFee > 0) {
            layout_yulecard_fee.visibility = View.VISIBLE
            tv_online_yulecard_fee.text = String.format(
                ResourceHelper2.getString(R.string.format_online_use_coupne_amount),
                ArithmeticUtils.formatTwoDecimals(yuleCardFee)
            )
        } else {
            layout_yulecard_fee.visibility = View.GONE
        }

        if (couponFee > 0) {
            layout_coupon_fee.visibility = View.VISIBLE
            tv_online_coupon_fee.text = String.format(
                ResourceHelper2.getString(R.string.format_online_use_coupne_amount),
                ArithmeticUtils.formatTwoDecimals(couponFee)
            )
        } else {
            layout_coupon_fee.visibility = View.GONE
        }
    }

    /**
     * Only attaches the listener; whether the popup closes is left to the listener.
     */
    fun setOnCloseListener(onClickedListener: View.OnClickListener) {
        val btn_offline_cost_close: View = findView(R.id.btn_offline_cost_close)
        btn_offline_cost_close.setOnClickListener(onClickedListener)
    }


}
