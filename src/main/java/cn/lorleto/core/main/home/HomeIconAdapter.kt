/*
 * Fills each icon cell of a home grid from a HomeItemInfo. A bundled drawable takes priority over
 * the remote image, an optional tag image shows only when its text is non-empty, and the name is
 * always set.
 */
package cn.lorleto.core.main.home

import android.widget.ImageView

import cn.lorleto.core.R
import cn.lorleto.core.data.HomeItemInfo
import cn.lorleto.core.manager.imageloder.ImageLoader

import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder

class HomeIconAdapter(list: List<HomeItemInfo>?) : BaseRecyclerAdapter2<HomeItemInfo, BaseViewHolder>(R.layout.item_home_icon, list) {

    override fun convert(helper: BaseViewHolder, item: HomeItemInfo) {
        val imageView = helper.getView(R.id.iv_home_icon) as ImageView
        val resId = item.itemDefaultImageResId
        // A non-null local resource id skips network loading for this cell.
        if (resId != null) {
            imageView.setImageResource(resId)
        } else {
            ImageLoader.loadImage(imageView, item.itemImage)
        }

        // Visibility is set in both branches so that a recycled cell never keeps the previous
        // item's tag.
        if (item.itemTag.isNotEmpty()) {
            helper.setVisible(R.id.iv_home_icon_tag,true)
            val ivTag = helper.getView(R.id.iv_home_icon_tag) as ImageView
            ImageLoader.loadImage(ivTag,item.itemTag)
        } else {
            helper.setVisible(R.id.iv_home_icon_tag,false)
        }

        helper.setText(R.id.txv_home_icon_name, item.itemName)
    }
}
