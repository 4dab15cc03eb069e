/*
 * Binds each Coupon to a time-coupon row, filling in its total duration, remaining time, end date
 * and shop name. It then picks one of two colour schemes from the coupon's status. convert runs
 * every time a row is bound. Because rows are recycled, both schemes set the same group of views,
 * so no colour from a previous coupon is left behind.
 */
package cn.lorleto.core.trade.coupon

import cn.lorleto.core.R
import cn.lorleto.core.data.Coupon
import cn.lorleto.core.data.CouponStatus
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

class TimeCouponAdapter(data: List<Coupon>?)
    : BaseRecyclerAdapter2<Coupon, BaseViewHolder>(R.layout.item_time_coupon, data) {

    /**
     * Runs per bound row. The text fields are filled the same way for every status, and only the
     * styling below depends on it.
     */
    override fun convert(helper: BaseViewHolder, item: Coupon) {
        helper.setText(R.id.tv_total_time, item.getTotalDuration())
        helper.setText(R.id.tv_remain_time, item.durationRemainTime)
        helper.setText(R.id.tv_end_time, item.endDate)
        helper.setText(R.id.tv_coupon_store_info, item.couponShopName)
        // Used and Expired share the grey background, the white text and the visible expired tip.
        // Every other status takes the blue scheme.
        if (item.couponStatus == CouponStatus.Used || item.couponStatus == CouponStatus.Expired) {
            helper.setBackgroundRes(R.id.layout_time_coupon, R.drawable.bg_time_coupon_expired)
            helper.setTextColor(R.id.item_time_coupon_tip, ResourceHelper2.getColor(R.color.colorTextGray))
            helper.setTextColor(R.id.tv_total_time_label, ResourceHelper2.getColor(R.color.white))
            helper.setTextColor(R.id.tv_total_time, ResourceHelper2.getColor(R.color.white))
            helper.setTextColor(R.id.tv_end_time_label, ResourceHelper2.getColor(R.color.white))
            helper.setTextColor(R.id.tv_end_time, ResourceHelper2.getColor(R.color.white))
            helper.setBackgroundColor(R.id.view_line_divider, ResourceHelper2.getColor(R.color.white))
            helper.setVisible(R.id.tv_time_expired_tip, true)
        } else {
            // This branch sets every view the other branch sets. If one were left out, a recycled
            // row that last showed an expired coupon would keep its white text or its visible tip.
            helper.setBackgroundRes(R.id.layout_time_coupon, R.drawable.bg_time_coupon_normal)
            helper.setTextColor(R.id.item_time_coupon_tip, ResourceHelper2.getColor(R.color.blueText))
            helper.setTextColor(R.id.tv_total_time_label, ResourceHelper2.getColor(R.color.colorTimeCouponTextBlue))
            helper.setTextColor(R.id.tv_total_time, ResourceHelper2.getColor(R.color.colorTimeCouponTextBlue))
            helper.setTextColor(R.id.tv_end_time_label, ResourceHelper2.getColor(R.color.colorTimeCouponTextBlue))
            helper.setTextColor(R.id.tv_end_time, ResourceHelper2.getColor(R.color.colorTimeCouponTextBlue))
            helper.setBackgroundColor(R.id.view_line_divider, ResourceHelper2.getColor(R.color.colorTimeCouponTextBlue))
            helper.setVisible(R.id.tv_time_expired_tip, false)
        }
        // Registers the record icon as a clickable child view. What the click does is left to
        // whatever listens on this adapter.
        helper.addOnClickListener(R.id.iv_record)
    }
}
