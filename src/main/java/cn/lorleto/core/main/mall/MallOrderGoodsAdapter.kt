/*
 * Binds one read-only goods row of a mall order: image, name, a price line, the count as x plus
 * selectCount, and the spec text only when present. The price follows the same points-and-money
 * rules as the cart rows, but there is no quantity widget, state styling or click registration.
 */
package cn.lorleto.core.main.mall

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.data.MallOrderGoods
import cn.lorleto.core.manager.imageloder.ImageLoader
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.DensityUtil
import com.app.uicomponent.util.ResourceHelper

/**
 * 商城订单商品列表Adapter
 */
class MallOrderGoodsAdapter(
        list: List<MallOrderGoods>?
) : BaseRecyclerAdapter2<MallOrderGoods, BaseViewHolder>(R.layout.item_mall_order_info_goods, list) {
    override fun convert(helper: BaseViewHolder, orderGoods: MallOrderGoods) {
        ImageLoader.loadImage(helper.getView<ImageView>(R.id.iv_goods_img), orderGoods.productPic, DensityUtil.dp2px(4f))
        helper.setText(R.id.txv_goods_name, orderGoods.productName)
        val txvGoodsPrice = helper.getView<TextView>(R.id.txv_goods_price)
        // The price is passed through formatTwoDecimals before it goes into the money format
        // string, unlike the cart adapter, which uses goodPrice as-is.
        val goodsPrice = ArithmeticUtils.formatTwoDecimals(orderGoods.goodPrice)
        val pointCount = orderGoods.productScoreValue
        // A positive productScoreValue marks a points item. With isNeedAmount, the line reads
        // money, plus, points and label; otherwise it shows points and label alone. Both are drawn
        // at sizes 16 and 10.
        if (pointCount > 0) {
            if (orderGoods.isNeedAmount) {
                TextSpanUtils.setTwoSizeText(
                        ResourceHelper.getFormattedString(R.string.format_pay_money, goodsPrice) + "+" + pointCount +
                                ResourceHelper.getString(R.string.point_text_label),
                        16, 10, txvGoodsPrice)
            } else {
                TextSpanUtils.setTwoSizeText(pointCount.toString() + ResourceHelper.getString(R.string.point_text_label), 16, 10, txvGoodsPrice)
            }
        } else {
            txvGoodsPrice.text = ResourceHelper.getFormattedString(R.string.format_pay_money, goodsPrice)
        }
        helper.setText(R.id.tv_select_count, "x" + orderGoods.selectCount)
        val spec = orderGoods.productSkuVal
        if (spec.isNullOrEmpty()) {
            helper.setVisible(R.id.txv_goods_spec, false)
        } else {
            helper.setVisible(R.id.txv_goods_spec, true)
            helper.setText(R.id.txv_goods_spec, orderGoods.productSkuVal)
        }
    }
}
