/*
 * Draws one entry of a vertical process timeline from each record's time, description and optional
 * title. Rows with a title swap the plain dot for a state icon and show the title. The header row
 * hides the line above it and uses the darker text color. The footer row hides the line below it.
 * Every visibility and color is set on each bind, so a recycled view does not keep another row's
 * state.
 */
package cn.lorleto.core.trade.order.mall

import android.view.View
import android.widget.TextView

import cn.lorleto.core.R
import cn.lorleto.core.data.MallRejectedProcess

import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

class RejectedProcessAdapter(list: MutableList<MallRejectedProcess>?) :
    BaseRecyclerAdapter2<MallRejectedProcess, BaseViewHolder>(R.layout.item_rejected_process, list) {

    override fun convert(helper: BaseViewHolder, item: MallRejectedProcess) {
        helper.setText(R.id.tvAcceptTime, item.createTime)
        helper.setText(R.id.tvAcceptStation, item.desc)
        // These defaults give an untitled row the dot, and the title block below may replace them.
        helper.setVisible(R.id.iv_dot, true)
        helper.setVisible(R.id.iv_state, false)

        val title = item.title
        if (!title.isNullOrEmpty()) {
            helper.setVisible(R.id.iv_dot, false)
            helper.setVisible(R.id.iv_state, true)
            if (item.isListHeader) {
                // Only the header row has its state image set here. Other titled rows keep the
                // image already in the view.
                helper.setImageResource(R.id.iv_state, R.drawable.icon_transport_get_normal)
            }
            helper.setVisible(R.id.tv_trace_state, true)
            helper.setText(R.id.tv_trace_state, item.title)
        } else {
            helper.setVisible(R.id.tv_trace_state, false)
        }


        if (item.isListFooter) {
            helper.setVisible(R.id.tvBottomLine, false)
        } else {
            helper.setVisible(R.id.tvBottomLine, true)
        }

        // The header gets colorText and every other row gets colorTextGray, on both the title and
        // the description.
        if (item.isListHeader) {
            helper.getView<TextView>(R.id.tvTopLine).visibility = View.INVISIBLE
            helper.setTextColor(R.id.tv_trace_state, ResourceHelper2.getColor(R.color.colorText))
            helper.setTextColor(R.id.tvAcceptStation, ResourceHelper2.getColor(R.color.colorText))
        } else {
            helper.getView<TextView>(R.id.tvTopLine).visibility = View.VISIBLE
            helper.setTextColor(R.id.tv_trace_state, ResourceHelper2.getColor(R.color.colorTextGray))
            helper.setTextColor(R.id.tvAcceptStation, ResourceHelper2.getColor(R.color.colorTextGray))
        }


    }
}
