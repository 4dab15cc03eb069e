package cn.lorleto.core.point

import cn.lorleto.core.R
import cn.lorleto.core.data.PointTaskDrinkStatus
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder

/**
 * The steps of a task counted in whole steps, one mark each: filled for a step reached.
 */
class PointDrinkStatusAdapter(data: MutableList<PointTaskDrinkStatus>?) :
    BaseRecyclerAdapter2<PointTaskDrinkStatus, BaseViewHolder>(R.layout.item_point_drink_status, data) {

    override fun convert(helper: BaseViewHolder, item: PointTaskDrinkStatus) {
        helper.setImageResource(R.id.iv_drink_status, if (item.done) R.drawable.ic_drink_done else R.drawable.ic_drink_undone)
    }
}
