/*
 * Shows each BonusCoupon as one item_bonus_coupon row. convert runs for each row and writes its
 * three texts. The coupon value goes through formatTwoDecimals before it is put into a string
 * resource.
 */
package cn.lorleto.core.main.home

import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.data.BonusCoupon
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

/** The bonus coupons of the dialog: value, name and condition of each. */
class BonusCouponAdapter(list: List<BonusCoupon>?) : BaseRecyclerAdapter2<BonusCoupon, BaseViewHolder>(R.layout.item_bonus_coupon, list) {

    override fun convert(helper: BaseViewHolder, item: BonusCoupon) {
        helper.setText(R.id.tv_bonus_coupon_value,
            ResourceHelper2.getFormattedString(R.string.format_bonus_coupon_value, ArithmeticUtils.formatTwoDecimals(item.couponValue)))
        helper.setText(R.id.tv_bonus_coupon_name, item.ticketName)
        helper.setText(R.id.tv_bonus_coupon_condition, item.condition)
    }
}
