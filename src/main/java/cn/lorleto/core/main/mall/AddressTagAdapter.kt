/*
 * Binds each address tag to a CheckedTextView, showing its label, checked with blue text when the
 * tag's selected flag is set and unchecked with the normal text colour otherwise.
 */
package cn.lorleto.core.main.mall

import android.widget.CheckedTextView
import cn.lorleto.core.R
import cn.lorleto.core.data.MallAddressTag
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

class AddressTagAdapter(data: List<MallAddressTag>?) :
    BaseRecyclerAdapter2<MallAddressTag, BaseViewHolder>(R.layout.item_address_tag, data) {
    override fun convert(helper: BaseViewHolder, item: MallAddressTag) {
        val view = helper.getView<CheckedTextView>(R.id.tag_view)
        // Both branches set enabled, checked, text and colour, because a recycled view still holds
        // the state of the previous item it showed.
        if (item.selected) {
            view.let {
                it.isEnabled = true
                it.isChecked = true
                it.text = item.tagView
                it.setTextColor(ResourceHelper2.getColor(R.color.blueText))
            }
        } else {
            view.let {
                it.isEnabled = true
                it.isChecked = false
                it.text = item.tagView
                it.setTextColor(ResourceHelper2.getColor(R.color.colorText))
            }

        }
    }
}
