/*
 * Binds mall goods to an item showing a picture with rounded corners, a title that may carry a
 * membership tag icon, a price mixing money and points, and the sold count. The tag is picked by
 * comparing limitMemberInfo with localized strings. The price layout depends on the point score
 * and on isNeedAmount.
 */
package cn.lorleto.core.main.mall

import android.widget.ImageView
import android.widget.TextView

import cn.lorleto.core.R
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.data.MallGoods
import cn.lorleto.core.manager.imageloder.CornerTransform
import cn.lorleto.core.manager.imageloder.ImageLoader

import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.DensityUtil
import com.app.uicomponent.util.ResourceHelper2

class MallGoodsAdapter3(list: MutableList<MallGoods>?) :
        BaseRecyclerAdapter2<MallGoods, BaseViewHolder>(R.layout.item_mall_goods, list) {

    override fun convert(helper: BaseViewHolder, item: MallGoods) {
        // The 12dp radius is converted to pixels for the current screen before the transform is
        // built.
        val corner = CornerTransform(helper.context, DensityUtil.dp2px(12f))
        //只是绘制左上角和右上角圆角
        corner.setCorners(false, false, true, true)

        ImageLoader.loadImage(helper.getView<ImageView>(R.id.iv_mall_product), item.pic, corner)

        val tvTitle = helper.getView<TextView>(R.id.tv_mall_goods_name)
        val tvPrice = helper.getView<TextView>(R.id.tv_mall_goods_discount_price)

        val label = R.id.tv_mall_goods_discount_label
        // Reset to visible on every bind because a reused row may have hidden it in the
        // points-only case below.
        helper.setVisible(label, true)

        if (item.limitMemberInfo.isNotEmpty()) {
            // A non-empty value that matches none of the three strings still gets the
            // icon_yule_card_tag drawable.
            val tag = when (item.limitMemberInfo) {
                ResourceHelper2.getString(R.string.home_limit_member_yule_card) -> R.drawable.icon_yule_card_tag
                ResourceHelper2.getString(R.string.home_limit_member_vip_online) -> {
                    R.drawable.icon_online_user_tag
                }
                ResourceHelper2.getString(R.string.home_limit_member_vip_offline) -> {
                    R.drawable.icon_offline_user_tag
                }
                else -> R.drawable.icon_yule_card_tag
            }
            TextSpanUtils.setTextWithDrawableIcon(item.goodName, tag, tvTitle)
        } else {
            tvTitle.text = item.goodName
        }

        val price = item.goodPrice

        val score = item.getProductScore()

        // Take price 9.9 and score 100. With isNeedAmount true the text becomes 9.9+100 plus the
        // points label, drawn in sizes 18 and 10. With isNeedAmount false only 100 plus the label
        // shows and the discount label is hidden. A score of 0 shows the plain price.
        if (score > 0) {
            //需要关联对应积分值
            if (item.isNeedAmount) {
                ResourceHelper2.getFormattedString(R.string.format_pay_money, price)
                val text = "$price+$score${ResourceHelper2.getString(R.string.point_text_label)}"
                TextSpanUtils.setTwoSizeText(text, 18, 10, tvPrice)
            } else {
                helper.setVisible(label, false)
                val text = "$score${ResourceHelper2.getString(R.string.point_text_label)}"
                TextSpanUtils.setTwoSizeText(text, 18, 10, tvPrice)
            }
        } else {
            tvPrice.text = price
        }

        // The sold count is set as text directly from hadSaleCount.
        helper.setText(R.id.tv_mall_goods_sale_count, item.hadSaleCount)
    }
}
