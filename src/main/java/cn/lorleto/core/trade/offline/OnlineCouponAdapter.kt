/*
 * Binds online coupons into the same row layout as the offline coupon list. Greying depends on an
 * OnlineCouponCallback check of minimum spend and amount. Compared with the offline adapter, this
 * one reads couponAmount directly, takes its selected state from hadSelectedStatus, and shows the
 * price with two decimals. It also leaves the item unchanged during binding.
 */
package cn.lorleto.core.trade.offline

import android.widget.CheckedTextView
import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.data.UserOnlineCouponBody
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

class OnlineCouponAdapter(
    private val canSelectCallback: OnlineCouponCallback,
    data: List<UserOnlineCouponBody>?
) : BaseRecyclerAdapter2<UserOnlineCouponBody, BaseViewHolder>(R.layout.item_offline_coupon, data) {

    /**
     * Every view state is set on each bind, so recycled holders do not carry over another coupon's
     * visibility, check mark or greyed state.
     */
    override fun convert(helper: BaseViewHolder, item: UserOnlineCouponBody) {
        helper.setVisible(R.id.layout_online, true)
        // couponAmount is used without a null check or conversion. A value of zero or less hides
        // the online price area.
        val price = item.couponAmount
        if (price <= 0) {
            helper.setVisible(R.id.layout_online, false)
        }
        // A null or empty minConsume falls back to the "no minimum" text instead of the formatted
        // minimum-spend string.
        if (item.minConsume.isNullOrEmpty()) {
            helper.setText(
                R.id.tv_online_min,
                ResourceHelper2.getString(R.string.coupon_min_none)
            )
        } else {
            helper.setText(
                R.id.tv_online_min,
                ResourceHelper2.getFormattedString(R.string.ticket_info_minvalue, item.minConsume)
            )
        }
        helper.setVisible(R.id.ct_coupon_select, true)
        (helper.getView(R.id.ct_coupon_select) as CheckedTextView).isChecked =
            item.hadSelectedStatus
        // Coupons that cannot be picked are greyed out, unless already selected
        if (canSelectCallback.canSelect(
                item.couponMinConsume,
                item.couponAmount
            ) || item.hadSelectedStatus
        ) {
            helper.setVisible(R.id.view_trans, false)
            helper.setBackgroundRes(R.id.tv_coupon_flag, R.drawable.bg_coupon_enable)
        } else {
            helper.setVisible(R.id.view_trans, true)
            helper.setBackgroundRes(R.id.tv_coupon_flag, R.drawable.bg_coupon_disable)
        }
        helper.setText(R.id.tv_coupon_flag, "上网券")
        helper.setText(R.id.tv_coupon_name, item.name)
        helper.setText(R.id.tv_coupon_time, item.validDate)
        helper.setText(R.id.tv_coupon_description_expand, item.condition)
        // Unlike the offline adapter's whole-number price, this amount keeps two decimals.
        helper.setText(R.id.tv_online_price, ArithmeticUtils.formatTwoDecimals(price))
        // Click handling for the row's bottom area is left to whoever listens for the adapter's
        // child clicks.
        helper.addOnClickListener(R.id.layout_bottom)
    }
}
