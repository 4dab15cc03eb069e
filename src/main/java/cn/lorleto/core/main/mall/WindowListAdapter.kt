/*
 * Binds each mall window item to a row of item_mall_window by loading its image URL into iv_window
 * with rounded corners. The 4 dp radius goes through DensityUtil.dp2px before it reaches
 * ImageLoader.
 */
package cn.lorleto.core.main.mall

import android.widget.ImageView
import cn.lorleto.core.R
import cn.lorleto.core.data.MallCommonItem
import cn.lorleto.core.manager.imageloder.ImageLoader
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.DensityUtil

/** The mall page's show windows: a picture each. */
class WindowListAdapter(data: List<MallCommonItem>?) :
    BaseRecyclerAdapter2<MallCommonItem, BaseViewHolder>(R.layout.item_mall_window, data) {
    override fun convert(helper: BaseViewHolder, item: MallCommonItem) {
        ImageLoader.loadRoundImage(helper.getView<ImageView>(R.id.iv_window), item.imageUrl, DensityUtil.dp2px(4f))
    }
}
