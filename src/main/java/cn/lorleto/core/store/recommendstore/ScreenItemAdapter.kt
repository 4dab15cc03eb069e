/*
 * Binds each ScreenItem to a CheckedTextView option. The stored int state is mapped through
 * ScreenState.stateOf. Selected shows the option checked in the selected colour, and Idle shows it
 * unchecked in the normal text colour.
 */
package cn.lorleto.core.store.recommendstore

import android.widget.CheckedTextView
import cn.lorleto.core.R
import cn.lorleto.core.data.ScreenItem
import cn.lorleto.core.data.ScreenState
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

class ScreenItemAdapter(data: List<ScreenItem>) :
    BaseRecyclerAdapter2<ScreenItem, BaseViewHolder>(R.layout.item_screen_info, data) {
    override fun convert(holder: BaseViewHolder, item: ScreenItem) {
        val checkedTextView = holder.getView<CheckedTextView>(R.id.screen_view)
        val screenState = ScreenState.stateOf(item.screenState)
        // Each branch sets enabled, checked, text and colour, so a recycled view carries no look
        // over from the item it showed before.
        when (screenState) {
            ScreenState.Idle -> {
                checkedTextView.setEnabled(true)
                checkedTextView.setChecked(false)
                checkedTextView.setText(item.screenView)
                checkedTextView.setTextColor(ResourceHelper2.getColor(R.color.colorText))
            }
            ScreenState.Selected -> {
                checkedTextView.setEnabled(true)
                checkedTextView.setChecked(true)
                checkedTextView.setText(item.screenView)
                checkedTextView.setTextColor(ResourceHelper2.getColor(R.color.colorSeatSelected))
            }

        }
    }
}
