/*
 * Fills each item_time_coupon_record row from one DurationCouponDetail. Store name and service
 * time are shown as they are.
 */
package cn.lorleto.core.trade.coupon

import cn.lorleto.core.R
import cn.lorleto.core.data.DurationCouponDetail
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

class TimeCouponRecordAdapter(data: MutableList<DurationCouponDetail>?) : BaseRecyclerAdapter2<DurationCouponDetail, BaseViewHolder>(R.layout.item_time_coupon_record, data) {
    override fun convert(helper: BaseViewHolder, item: DurationCouponDetail) {
        helper.setText(R.id.tv_store_name, item.storeName)
        helper.setText(R.id.tv_service_time, item.serviceTime)
        // Used time and remaining time are inserted into their format strings through
        // ResourceHelper2, not set as raw values.
        helper.setText(R.id.tv_used_time, ResourceHelper2.getString(R.string.time_coupon_used_time, item.usedTime))
        helper.setText(R.id.tv_remain_time, ResourceHelper2.getString(R.string.time_coupon_remain_time, item.remainTime))
    }
}
