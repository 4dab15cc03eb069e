/*
 * Renders meter entries in one of three prebuilt layouts, chosen by the size given at construction
 * and the same for every row. A size of 2 selects the large layout, 3 the common one, and any
 * other value the small one. Each bind first hides all three layouts, then shows the chosen one
 * and fills its name, tag image and icon image. An image view whose source string is empty is
 * hidden.
 */
package cn.lorleto.core.main.home

import android.view.View
import android.widget.ImageView

import cn.lorleto.core.R
import cn.lorleto.core.data.HomeItemInfo
import cn.lorleto.core.manager.imageloder.ImageLoader

import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder

/**
 * size is fixed for the adapter's lifetime, so every row of one adapter uses the same layout
 * variant.
 */
class HomeMeterAdapter(list: List<HomeItemInfo>?, private val size: Int) : BaseRecyclerAdapter2<HomeItemInfo, BaseViewHolder>(R.layout.item_home_meter, list) {

    override fun convert(helper: BaseViewHolder, item: HomeItemInfo) {
        // Hiding all three first ensures that exactly one layout ends up visible, whatever the XML
        // defaults are.
        helper.setVisible(R.id.layout_meter_small,false)
        helper.setVisible(R.id.layout_meter_common,false)
        helper.setVisible(R.id.layout_meter_large,false)
        // Example: size 2 gives large, 3 gives common, and 0, 1 or 4 give small.
        when (size) {
            2 -> {
                helper.setVisible(R.id.layout_meter_large,true)
                helper.setText(R.id.tv_meter_name_large, item.itemName)
                // Tag and icon visibility are set on both branches so that a recycled row never
                // keeps an old image on screen.
                if (item.itemTag.isNotEmpty()) {
                    helper.setVisible(R.id.iv_meter_tag_large,true)
                    val ivTag = helper.getView<View>(R.id.iv_meter_tag_large)
                    ImageLoader.loadImage(ivTag as ImageView, item.itemTag)
                } else {
                    helper.setVisible(R.id.iv_meter_tag_large,false)
                }

                if (item.itemImage.isNotEmpty()) {
                    helper.setVisible(R.id.iv_meter_icon_large,true)
                    val ivIcon = helper.getView<View>(R.id.iv_meter_icon_large)
                    ImageLoader.loadImage(ivIcon as ImageView, item.itemImage)
                } else {
                    helper.setVisible(R.id.iv_meter_icon_large,false)
                }
            }
            3 -> {
                helper.setVisible(R.id.layout_meter_common,true)
                helper.setText(R.id.tv_meter_name_common, item.itemName)
                if (item.itemTag.isNotEmpty()) {
                    helper.setVisible(R.id.iv_meter_tag_common,true)
                    val ivTag = helper.getView<View>(R.id.iv_meter_tag_common)
                    ImageLoader.loadImage(ivTag as ImageView, item.itemTag)
                } else {
                    helper.setVisible(R.id.iv_meter_tag_common,false)
                }

                if (item.itemImage.isNotEmpty()) {
                    helper.setVisible(R.id.iv_meter_icon_common,true)
                    val ivIcon = helper.getView<View>(R.id.iv_meter_icon_common)
                    ImageLoader.loadImage(ivIcon as ImageView, item.itemImage)
                } else {
                    helper.setVisible(R.id.iv_meter_icon_common,false)
                }
            }
            else -> {
                helper.setVisible(R.id.layout_meter_small,true)
                helper.setText(R.id.tv_meter_name_small, item.itemName)
                if (item.itemTag.isNotEmpty()) {
                    helper.setVisible(R.id.iv_meter_tag_small,true)
                    val ivTag = helper.getView<View>(R.id.iv_meter_tag_small)
                    ImageLoader.loadImage(ivTag as ImageView, item.itemTag)
                } else {
                    helper.setVisible(R.id.iv_meter_tag_small,false)
                }

                if (item.itemImage.isNotEmpty()) {
                    helper.setVisible(R.id.iv_meter_icon_small,true)
                    val ivIcon = helper.getView<View>(R.id.iv_meter_icon_small)
                    ImageLoader.loadImage(ivIcon as ImageView, item.itemImage)
                } else {
                    helper.setVisible(R.id.iv_meter_icon_small,false)
                }
            }
        }
    }
}
