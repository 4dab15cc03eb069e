/*
 * Binds each MallGoods to a store goods card: it loads the picture, writes the name with an
 * optional membership tag icon, builds the discount price from cash and points, and shows the
 * original price struck through along with the sales count. The price branch decides whether the
 * discount label stays visible, so the label is set visible before that branch on every bind. The
 * buy-now button is only registered for clicks here.
 */
package cn.lorleto.core.store.detail

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.data.MallGoods
import cn.lorleto.core.manager.imageloder.ImageLoader
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.DensityUtil
import com.app.uicomponent.util.ResourceHelper2

class StoreGoodsAdapter(list: List<MallGoods>?) : BaseRecyclerAdapter2<MallGoods, BaseViewHolder>(R.layout.item_store_good, list) {
    override fun convert(helper: BaseViewHolder, item: MallGoods) {
        val goodsIcon = helper.getView<ImageView>(R.id.iv_store_goods_img)
        ImageLoader.load(goodsIcon, item.pic, DensityUtil.dpToPx(8.0f))

        val tvStoreGoodsName = helper.getView<TextView>(R.id.tv_store_goods_name)
        val tvStoreGoodsDiscountPrice = helper.getView<TextView>(R.id.tv_store_goods_discount_price)
        // Reset before the price branch below, which may hide it. Without this, a row reused after
        // a points-only item would lose its label.
        helper.setVisible(R.id.tv_store_goods_discount_label, true)

        val limitMemberInfo = item.getLimitMemberInfo()
        if (limitMemberInfo.isNotEmpty()) {
            // The membership text is compared with localized strings, so it must equal one of them
            // exactly. Any other non-empty text falls back to icon_yule_card_tag, the same icon as
            // the first match.
            val tagResId = when (limitMemberInfo) {
                ResourceHelper2.getString(R.string.home_limit_member_yule_card) -> R.drawable.icon_yule_card_tag
                ResourceHelper2.getString(R.string.home_limit_member_vip_online) -> R.drawable.icon_online_user_tag
                ResourceHelper2.getString(R.string.home_limit_member_vip_offline) -> R.drawable.icon_offline_user_tag
                else -> R.drawable.icon_yule_card_tag
            }

            TextSpanUtils.setTextWithDrawableIcon(item.getGoodName(), tagResId, tvStoreGoodsName)
        } else {
            tvStoreGoodsName.text = item.getGoodName()
        }

        val goodPrice = item.getGoodPrice()
        val pointUsed = item.getProductScore()
        // There are three cases: points plus cash, points only, or cash only when no points are
        // used. For example, 200 points with no cash needed shows "200" and the points label, and
        // the discount label is hidden.
        if (pointUsed > 0) {
            if (item.isNeedAmount()) {
                //需要付钱
                // e.g. goodPrice "9.9" and 100 points give "9.9+100" followed by the points label,
                // in 18 and 10 sizes
                TextSpanUtils.setTwoSizeText(goodPrice + "+" + pointUsed + ResourceHelper2.getString(R.string.point_text_label), 18, 10, tvStoreGoodsDiscountPrice)
            } else {
                helper.setVisible(R.id.tv_store_goods_discount_label, false)
                TextSpanUtils.setTwoSizeText(pointUsed.toString() + ResourceHelper2.getString(R.string.point_text_label), 18, 10, tvStoreGoodsDiscountPrice)
            }
        } else {
            tvStoreGoodsDiscountPrice.text = goodPrice
        }

        helper.setText(R.id.tv_store_goods_original_price, item.getGoodOriginPrice())
        helper.setText(R.id.txv_store_goods_sale_count, item.getHadSaleCount())
        val tvGoodsOriginalPrice = helper.getView<TextView>(R.id.tv_store_goods_original_price)
        // original price is shown struck through
        tvGoodsOriginalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        helper.addOnClickListener(R.id.btn_store_buy_now)
    }
}
