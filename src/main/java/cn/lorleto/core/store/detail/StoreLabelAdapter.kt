/*
 * Binds each StoreLabelInfo to a row with a heading and a WarpLinearLayout. The layout holds one
 * generated TextView per label content, so each label is a separate child view, and the text
 * styling of each view is set in code.
 */
package cn.lorleto.core.store.detail

import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.common.widget.loopview.WarpLinearLayout
import cn.lorleto.core.data.StoreLabelInfo
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

class StoreLabelAdapter(list: List<StoreLabelInfo>?) : BaseRecyclerAdapter2<StoreLabelInfo, BaseViewHolder>(R.layout.item_store_device, list) {


    override fun convert(helper: BaseViewHolder, item: StoreLabelInfo) {
        val layoutDeviceContent = helper.getView<WarpLinearLayout>(R.id.layout_device_content)
        // convert adds child views, so clearing first stops a reused row from piling up labels
        // from earlier items.
        layoutDeviceContent.removeAllViews()
        helper.setText(R.id.tv_device_label, item.showLabel)

        val labelToShow = item.labelContentList
        // A null or empty list leaves the container empty, while the heading is still set.
        if (!labelToShow.isNullOrEmpty()) {
            val size = labelToShow.size
            var index = 0
            for (labelContent in labelToShow) {
                val sb = StringBuilder()
                // every label except the last one is followed by a separator
                if (index == size - 1) {
                    sb.append(labelContent)
                } else {
                    sb.append(labelContent)
                    sb.append("、")
                }
                val textView = TextView(helper.context)
                textView.setTextColor(ResourceHelper2.getColor(R.color.colorText))
                textView.textSize = 12f
                textView.text = sb.toString()
                layoutDeviceContent.addView(textView)
                index++
            }
        }
    }
}
