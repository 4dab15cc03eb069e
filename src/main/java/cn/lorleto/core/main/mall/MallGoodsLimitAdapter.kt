/*
 * Binds mall goods for the member-limited section using the same item layout as MallGoodsAdapter3.
 * It differs in three ways: the top corners are 4dp, the title is plain, and the membership limit
 * appears as a separate text badge rather than an inline icon. The badge shows limitMemberInfo
 * itself, styled by matching it against three localized strings, and is removed from the layout
 * when the info is empty. Price text follows the same money and points rules as the other goods
 * adapter.
 */
package cn.lorleto.core.main.mall

import android.view.View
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

class MallGoodsLimitAdapter(list: MutableList<MallGoods>?) :
        BaseRecyclerAdapter2<MallGoods, BaseViewHolder>(R.layout.item_mall_goods, list) {

    override fun convert(helper: BaseViewHolder, item: MallGoods) {
        // A 4dp radius with the same corner flags as MallGoodsAdapter3.
        val corner = CornerTransform(helper.context, DensityUtil.dp2px(4f))
        corner.setCorners(false, false, true, true)
        ImageLoader.loadImage(helper.getView<ImageView>(R.id.iv_mall_product), item.pic, corner)
        val tvPrice = helper.getView<TextView>(R.id.tv_mall_goods_discount_price)

        val limitInfo = helper.getView<TextView>(R.id.tv_mall_good_limit_info)

        val label = R.id.tv_mall_goods_discount_label
        // Restored on each bind because the points-only branch hides it and rows are recycled.
        helper.setVisible(label, true)
        if (item.limitMemberInfo.isNotEmpty()) {
            limitInfo.apply {
                visibility = View.VISIBLE
                text = item.limitMemberInfo
                // Only these three values set a background and text colour. Any other text keeps
                // whatever styling the view already has.
                when (item.limitMemberInfo) {
                    ResourceHelper2.getString(R.string.home_limit_member_yule_card) -> {
                        background = ResourceHelper2.getDrawable(R.drawable.shape_yule_card_tag)
                        setTextColor(ResourceHelper2.getColor(R.color.colorRedYuLeCardTip))
                    }
                    ResourceHelper2.getString(R.string.home_limit_member_vip_online) -> {
                        background = ResourceHelper2.getDrawable(R.drawable.shape_online_user_tag)
                        setTextColor(ResourceHelper2.getColor(R.color.blue))
                    }
                    ResourceHelper2.getString(R.string.home_limit_member_vip_offline) -> {
                        background = ResourceHelper2.getDrawable(R.drawable.shape_offline_user_tag)
                        setTextColor(ResourceHelper2.getColor(R.color.colorInviteRed))
                    }
                }
            }
        } else {
            // GONE rather than INVISIBLE, so the badge takes no space when there is no limit.
            limitInfo.visibility = View.GONE
        }

        val price = item.goodPrice

        val score = item.getProductScore()

        // A score above 0 with isNeedAmount gives price+score plus the points label in two text
        // sizes. A score above 0 without it shows only the points and hides the discount label.
        // Otherwise the raw goodPrice string is shown.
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

        helper.setText(R.id.tv_mall_goods_name, item.goodName)

        helper.setText(R.id.tv_mall_goods_sale_count, item.hadSaleCount)
    }

}
