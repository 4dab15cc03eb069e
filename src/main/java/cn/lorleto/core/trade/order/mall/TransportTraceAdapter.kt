/*
 * Binds one logistics trace step per row: the accept time and station text, a marker that is
 * either a plain dot or a state icon chosen by the step's title, and connector lines above and
 * below. The header row (isListHeader) gets the normal icons, dark text and no top line, while
 * other rows get disabled icons and gray text. The footer row (isListFooter) hides its bottom
 * line.
 */
package cn.lorleto.core.trade.order.mall

import android.view.View
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.data.MallTransportTrace
import com.app.uicomponent.recycleview.BaseQuickAdapter
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

/**
 * 物流Adapter
 */
class TransportTraceAdapter(
    list: List<MallTransportTrace>?
) : BaseQuickAdapter<MallTransportTrace, BaseViewHolder>(R.layout.item_trace, list) {
    override fun onBindViewHolder(holder: BaseViewHolder, positions: Int) {
        super.onBindViewHolder(holder, positions)
    }

    override fun convert(helper: BaseViewHolder, item: MallTransportTrace) {
        helper.setText(R.id.tvAcceptTime, item.acceptTime)
        helper.setText(R.id.tvAcceptStation, item.acceptStation)

        // Setting the dot visible and the icon hidden first means rows with no title, or a title
        // other than the three matched below, show the dot.
        helper.setVisible(R.id.iv_dot, true)
        helper.setVisible(R.id.iv_state, false)
        if (item.title.isNullOrEmpty()) {
            helper.setVisible(R.id.tv_trace_state, false)
        } else {
            // Titles are compared as exact strings, and only these three swap the dot for an icon.
            if (item.title == "已发货") {
                helper.setVisible(R.id.iv_dot, false)
                helper.setVisible(R.id.iv_state, true)
                // Only the header row gets the normal send icon; every later row gets the disabled
                // one.
                if (item.isListHeader) {
                    helper.setImageResource(R.id.iv_state, R.drawable.icon_transport_send_normal)
                } else {
                    helper.setImageResource(R.id.iv_state, R.drawable.icon_transport_send_disable)
                }
            } else if (item.title == "运输中") {
                helper.setVisible(R.id.iv_dot, false)
                helper.setVisible(R.id.iv_state, true)
                if (item.isListHeader) {
                    helper.setImageResource(R.id.iv_state, R.drawable.icon_transport_going_normal)
                } else {
                    helper.setImageResource(R.id.iv_state, R.drawable.icon_transport_going_disable)
                }
            } else if (item.title == "已签收") {
                helper.setVisible(R.id.iv_dot, false)
                helper.setVisible(R.id.iv_state, true)
                if (item.isListHeader) {
                    helper.setImageResource(R.id.iv_state, R.drawable.icon_transport_get_normal)
                } else {
                    helper.setImageResource(R.id.iv_state, R.drawable.icon_transport_get_normal)
                }
            }
            // Any non-empty title is shown as text, even one that matched no icon.
            helper.setVisible(R.id.tv_trace_state, true)
            helper.setText(R.id.tv_trace_state, item.title)
        }
        if (item.isListFooter) {
            helper.setVisible(R.id.tvBottomLine, false)
        } else {
            helper.setVisible(R.id.tvBottomLine, true)
        }
        if (item.isListHeader) {
            // INVISIBLE, unlike GONE, hides the header's top line but keeps its space in the
            // layout.
            helper.getView<TextView>(R.id.tvTopLine).visibility = View.INVISIBLE
            // Header text uses colorText, and every other row uses colorTextGray.
            helper.setTextColor(R.id.tv_trace_state, ResourceHelper2.getColor(R.color.colorText))
            helper.setTextColor(R.id.tvAcceptStation, ResourceHelper2.getColor(R.color.colorText))
        } else {
            helper.getView<TextView>(R.id.tvTopLine).visibility = View.VISIBLE
            helper.setTextColor(R.id.tv_trace_state, ResourceHelper2.getColor(R.color.colorTextGray))
            helper.setTextColor(R.id.tvAcceptStation, ResourceHelper2.getColor(R.color.colorTextGray))
        }
    }
}
