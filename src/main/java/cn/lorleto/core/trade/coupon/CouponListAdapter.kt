/*
 * Binds each coupon's texts and decides which of three use buttons shows, from the adapter-wide
 * tab state and the coupon's kind. No click is handled here. The two row areas and the three
 * buttons are registered as child clicks, so the list's owner acts on them.
 */
package cn.lorleto.core.trade.coupon

import cn.lorleto.core.R
import cn.lorleto.core.data.Coupon
import cn.lorleto.core.data.CouponClassifyType
import cn.lorleto.core.data.CouponTabState
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

/**
 * The coupons of one state. An unused coupon offers its use by its kind: a recharge, shop or YuLe-card
 * coupon is used there, an employee or partner coupon at once, a prize coupon's code is copied.
 */
class CouponListAdapter(private val tabState: CouponTabState, data: List<Coupon>?) :
    BaseRecyclerAdapter2<Coupon, BaseViewHolder>(R.layout.item_coupon, data) {

    override fun convert(helper: BaseViewHolder, item: Coupon) {
        val kind = item.couponClassifyType
        // Only the Unused and External tabs count as usable; this sets the value's color and
        // allows any use button.
        val usable = tabState == CouponTabState.Unused || tabState == CouponTabState.External
        // The label is taken by the kind's ordinal, so the array must list names in
        // CouponClassifyType's declaration order.
        helper.setText(R.id.tv_coupon_flag, ResourceHelper2.getStringArray(R.array.coupon_classify_names)[kind.ordinal])
        helper.setText(R.id.tv_coupon_name, item.name)
        helper.setText(R.id.tv_coupon_value, ResourceHelper2.getFormattedString(R.string.format_coupon_value, item.value?.toInt() ?: 0))
        // An empty minimum consume leaves the line blank instead of a half-filled format.
        helper.setText(R.id.tv_coupon_min, if (item.getMinConsume().isEmpty()) "" else
            ResourceHelper2.getFormattedString(R.string.format_coupon_min, item.getMinConsume()))
        helper.setText(R.id.tv_coupon_time, item.validDate)
        helper.setText(R.id.tv_coupon_condition, item.condition)
        helper.setText(R.id.tv_coupon_description_expand, item.detail?.joinToString("\n") { "${it.title}：${it.content}" })
        helper.setTextColor(R.id.tv_coupon_value, ResourceHelper2.getColor(if (usable) R.color.colorRed else R.color.colorTextGray))
        // The three kind groups do not overlap, so a usable coupon shows at most one button; any
        // other kind shows none.
        helper.setVisible(R.id.btn_use_recharge, usable && (kind == CouponClassifyType.ChargeConsume ||
                kind == CouponClassifyType.YVipChargeConsume || kind == CouponClassifyType.ShopConsume))
        helper.setVisible(R.id.btn_use_employee, usable && (kind == CouponClassifyType.EmployeeConsume ||
                kind == CouponClassifyType.PartnerConsume))
        helper.setVisible(R.id.btn_use_copy, usable && (kind == CouponClassifyType.ExternalConsume ||
                kind == CouponClassifyType.LotteryAward))
        // Registered on every bind, so recycled holders keep all five click targets.
        helper.addOnClickListener(R.id.layout_top)
        helper.addOnClickListener(R.id.layout_bottom)
        helper.addOnClickListener(R.id.btn_use_recharge)
        helper.addOnClickListener(R.id.btn_use_employee)
        helper.addOnClickListener(R.id.btn_use_copy)
    }
}
