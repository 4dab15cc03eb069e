/*
 * Binds each HomeItemInfo to a small home icon cell. A bundled drawable id wins over the remote
 * itemImage, an optional tag image is overlaid on the icon, and the name is set as text.
 */
package cn.lorleto.core.main.home

import android.view.View
import android.widget.ImageView
import cn.lorleto.core.R
import cn.lorleto.core.data.HomeItemInfo
import cn.lorleto.core.manager.imageloder.ImageLoader
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder

class HomeSmallIconAdapter(data: MutableList<HomeItemInfo>?) :
    BaseRecyclerAdapter2<HomeItemInfo, BaseViewHolder>(
        R.layout.item_home_small_icon, data
    ) {
    override fun convert(helper: BaseViewHolder, item: HomeItemInfo) {
        val iconView = helper.getView<ImageView>(R.id.iv_home_small_icon)
        val defaultImageResId = item.itemDefaultImageResId
        if (null != defaultImageResId) {
            iconView.setImageResource(defaultImageResId)
        } else {
            ImageLoader.loadImage(iconView, item.itemImage)
        }

        // Visibility is set in both branches because RecyclerView reuses holders, so a tag shown
        // for one item would otherwise remain on a later item without one.
        if (item.itemTag.isNotEmpty()) {
            helper.setVisible(R.id.iv_home_small_icon_tag, true)
            val tagView = helper.getView<ImageView>(R.id.iv_home_small_icon_tag)
            ImageLoader.loadImage(tagView, item.itemTag)
        } else {
            helper.setVisible(R.id.iv_home_small_icon_tag, false)
        }
        helper.setText(R.id.txv_home_small_icon_name, item.itemName)

    }
}
