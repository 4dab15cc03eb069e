/*
 * Binds each points detail record into one list row. The title and service time go straight into
 * their text views. The cost view shows the amount with a sign and a color picked from the
 * record's type, and a null amount is passed on as null to the formatter.
 */
package cn.lorleto.core.point

import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.data.CostType
import cn.lorleto.core.data.PointUsedDetail
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

class PointUsedDetailAdapter : BaseRecyclerAdapter2<PointUsedDetail, BaseViewHolder> {

    constructor(list: MutableList<PointUsedDetail>?) : super(R.layout.item_pointcenter_used_detail, list)

    override fun convert(helper: BaseViewHolder, item: PointUsedDetail) {
        helper.setText(R.id.tv_name, item.title)
        helper.setText(R.id.tv_time, item.serviceTime)

        // Only CostType.IN gets the plus sign and the red color; every other type, null included,
        // takes the minus branch.
        if(item.type == CostType.IN) {
            helper.setText(R.id.tv_cost, "+${ArithmeticUtils.formatOneDecimal(item.amount?.toDouble())}")
            helper.setTextColor(R.id.tv_cost, ResourceHelper2.getColor(R.color.colorRed))
        } else {
            helper.setText(R.id.tv_cost, "-${ArithmeticUtils.formatOneDecimal(item.amount?.toDouble())}")
            helper.setTextColor(R.id.tv_cost, ResourceHelper2.getColor(R.color.colorText))
        }
    }

}
