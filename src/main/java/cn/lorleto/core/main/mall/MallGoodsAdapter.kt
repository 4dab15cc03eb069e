/*
 * Binds one goods cell in a category list: the image, the name with an optional member-limit tag
 * icon, a price in cash, points or both, a sold-out badge driven by the stock count, and the sales
 * count. Clicks on the cart icon are registered so that the adapter's child-click callback
 * receives them.
 */
package cn.lorleto.core.main.mall

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.data.GoodsType
import cn.lorleto.core.data.MallGoods
import cn.lorleto.core.manager.imageloder.ImageLoader
import cn.lorleto.core.manager.UserManager2
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.DensityUtil
import com.app.uicomponent.util.ResourceHelper2

class MallGoodsAdapter(list: List<MallGoods>?) : BaseRecyclerAdapter2<MallGoods, BaseViewHolder>(R.layout.item_category_goods, list) {


    override fun convert(helper: BaseViewHolder, item: MallGoods) {
        val ivGoodsImg = helper.getView<ImageView>(R.id.iv_goods_img)
        ImageLoader.loadImage(ivGoodsImg, item.pic, DensityUtil.dp( 4f))
        val ivCar = helper.getView<ImageView>(R.id.iv_goods_car)
        val txvName = helper.getView<TextView>(R.id.txv_goods_name)
        val txvPrice = helper.getView<TextView>(R.id.txv_goods_price)

        val carTypeText = item.limitMemberInfo
        // An empty limitMemberInfo shows the plain name. A non-empty one is matched against three
        // localized labels by exact string equality, and any other text falls back to the
        // yule-card icon.
        if (carTypeText.isNotEmpty()) {
            val resId: Int
            resId = when {
                carTypeText == ResourceHelper2.getString(R.string.home_limit_member_yule_card) -> R.drawable.icon_yule_card_tag
                carTypeText == ResourceHelper2.getString(R.string.home_limit_member_vip_online) -> R.drawable.icon_online_user_tag
                carTypeText == ResourceHelper2.getString(R.string.home_limit_member_vip_offline) -> R.drawable.icon_offline_user_tag
                else -> R.drawable.icon_yule_card_tag
            }
            TextSpanUtils.setTextWithDrawableIcon(item.goodName, resId, txvName)
        } else {
            txvName.text = item.goodName
        }
        val price = item.goodPrice
        val score: Int = item.getProductScore()
        // Same price rule as the cart row: a score above zero with isNeedAmount shows cash plus
        // points, a score above zero without it shows points alone, and a score of zero or below
        // shows cash alone.
        if (score > 0) {
            if (item.isNeedAmount) {
                TextSpanUtils.setTwoSizeText(ResourceHelper2.getFormattedString(R.string.format_pay_money, price) + "+" + score + ResourceHelper2.getString(R.string.point_text_label), 16, 10, txvPrice)
            } else {
                TextSpanUtils.setTwoSizeText(score.toString() + ResourceHelper2.getString(R.string.point_text_label),16,10,txvPrice)
            }
        } else {
            txvPrice.text = ResourceHelper2.getFormattedString(R.string.format_pay_money, price)
        }
        // A null stock counts as 0, so goods without a stock value show the sold-out badge.
        val stock = item.stock ?: 0
        val hasCar = if (item.goodsType == GoodsType.Coupon) {
            // Coupon goods depend on whether the current user has a bound card; every other type
            // counts as true.
            UserManager2.getInstance().isBindCard
        } else {
            true
        }
        if (stock <= 0) {
            helper.setVisible(R.id.iv_sale_all, true)
            ivCar.visibility = View.INVISIBLE
        } else {
            helper.setVisible(R.id.iv_sale_all, false)
            if (hasCar) {
                ivCar.visibility = View.VISIBLE
            } else {
                ivCar.visibility = View.INVISIBLE
            }
        }
        ivCar.visibility = View.INVISIBLE
        helper.setText(R.id.txv_goods_sale_count, item.hadSaleCount)
        // Lets taps on the cart icon reach the adapter's item-child click callback.
        helper.addOnClickListener(R.id.iv_goods_car)
    }
}
