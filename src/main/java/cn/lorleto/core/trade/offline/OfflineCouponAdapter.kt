/*
 * Binds a user's surf coupons into selectable rows. Whether a row is greyed out is decided by
 * asking the OfflineCouponCallback whether the coupon's minimum spend and amount can be applied. A
 * click on a row's bottom area is registered as a child click, so the selection change is handled
 * outside this adapter.
 */
package cn.lorleto.core.trade.offline

import android.view.View
import android.widget.CheckedTextView
import cn.lorleto.core.R
import cn.lorleto.core.data.UserSurfCouponBody
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

class OfflineCouponAdapter(
    private val canSelectCallback: OfflineCouponCallback,
    data: List<UserSurfCouponBody>?
) :
    BaseRecyclerAdapter2<UserSurfCouponBody, BaseViewHolder>(R.layout.item_offline_coupon, data) {

    /**
     * Every view state is set on each bind, because row holders are recycled and would otherwise
     * keep another coupon's visibility or check state.
     */
    override fun convert(helper: BaseViewHolder, item: UserSurfCouponBody) {
        // Reset to visible first; only a whole-number amount of zero or less hides it again.
        helper.setVisible(R.id.layout_online, true)
        val price = item.amount?.toInt()
        if (price!! <= 0) {
            helper.setVisible(R.id.layout_online, false)
        }
        // A null or empty minConsume shows the "no minimum" text; otherwise the value is filled
        // into the minimum-spend format.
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
        helper.getView<CheckedTextView>(R.id.ct_coupon_select).isChecked =
            item.isSelected
        // Binding also writes to the data item: recommend is overwritten to match isSelected every
        // time the row is drawn.
        item.recommend = item.isSelected
        // Coupons that cannot be picked are greyed out, unless already selected
        if (canSelectCallback.canSelect(
                item.couponMinConsume,
                item.couponAmount
            ) || item.isSelected
        ) {
            helper.setVisible(R.id.view_trans, false)
            helper.setBackgroundRes(R.id.tv_coupon_flag, R.drawable.bg_coupon_enable)
        } else {
            helper.setVisible(R.id.view_trans, true)
            helper.setBackgroundRes(R.id.tv_coupon_flag, R.drawable.bg_coupon_disable)
        }
        helper.setText(R.id.tv_coupon_flag, "上网券")
        helper.setText(R.id.tv_coupon_name, item.title)
        helper.setText(R.id.tv_coupon_time, item.validDate)
        helper.setText(R.id.tv_coupon_description_expand, item.condition)
        // The price is shown as the truncated integer from toInt, with no decimals.
        helper.setText(R.id.tv_online_price, "$price")
        helper.addOnClickListener(R.id.layout_bottom)
    }
}
