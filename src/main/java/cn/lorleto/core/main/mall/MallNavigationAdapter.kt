/*
 * Binds MallCommonItem entries to item_mall_navigation rows. For each row it loads the entry's
 * image URL into iv_navigation through ImageLoader and shows the entry's name in
 * txv_navigation_name.
 */
package cn.lorleto.core.main.mall

import android.widget.ImageView
import cn.lorleto.core.R
import cn.lorleto.core.data.MallCommonItem
import cn.lorleto.core.manager.imageloder.ImageLoader
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder

class MallNavigationAdapter(data: MutableList<MallCommonItem>?) : BaseRecyclerAdapter2<MallCommonItem, BaseViewHolder>
(R.layout.item_mall_navigation, data) {

    override fun convert(helper: BaseViewHolder, item: MallCommonItem) {
        val imageView = helper.getView<ImageView>(R.id.iv_navigation)
        ImageLoader.loadImage(imageView, item.itemImageUrl)
        helper.setText(R.id.txv_navigation_name, item.itemName)
    }
}
