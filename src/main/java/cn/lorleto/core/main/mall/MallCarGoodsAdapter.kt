/*
 * Binds one cart goods row for order confirmation: image, name, a spec line chosen by goods type,
 * a price line chosen by points and cash, and the selected count. convert runs for each bound row,
 * so every branch writes the spec and price views again on a reused holder.
 */
package cn.lorleto.core.main.mall

import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.common.util.DateUtil
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.data.GoodsType
import cn.lorleto.core.data.MallCarGoods
import cn.lorleto.core.manager.imageloder.ImageLoader
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.DensityUtil
import com.app.uicomponent.util.ResourceHelper2

class MallCarGoodsAdapter(list: List<MallCarGoods>?) : BaseRecyclerAdapter2<MallCarGoods, BaseViewHolder>(R.layout.item_mall_order_confirm_goods, list) {

    override fun convert(helper: BaseViewHolder, item: MallCarGoods) {
        ImageLoader.loadImage(helper.getView(R.id.iv_goods_img), item.productPic, DensityUtil.dp(4f))
        helper.setText(R.id.txv_goods_name, item.productName)
        when (item.goodsType) {
            GoodsType.Physical -> {
                val specText = item.productSkuVal
                // True when the SKU value is null or empty, so the spec view is hidden rather than
                // showing a blank line.
                if (specText?.isEmpty() != false) {
                    helper.setVisible(R.id.txv_goods_spec, false)
                } else {
                    helper.setVisible(R.id.txv_goods_spec, true)
                    helper.setText(R.id.txv_goods_spec, item.productSkuVal)
                }
            }
            GoodsType.Virtual -> {
                val expiredData = item.expiredDate
                // Only a non-null, non-empty date sets the spec text. Otherwise the spec text
                // is cleared.
                if (expiredData?.isEmpty() == false) {
                    val dataFormat = DateUtil.formatDate(expiredData)
                    helper.setVisible(R.id.txv_goods_spec, true)
                    helper.setText(R.id.txv_goods_spec, "有效期至$dataFormat")
                } else {
                    // Visibility is left as the reused holder last had it; only the text is
                    // cleared.
                    helper.setText(R.id.txv_goods_spec, "")
                }
            }
            GoodsType.Coupon -> {
                // Coupons never show a spec; as in the empty-date case, this clears the text
                // without changing visibility.
                helper.setText(R.id.txv_goods_spec, "")
            }
        }
        // 商品价格
        val txvPrice = helper.getView<TextView>(R.id.txv_goods_price)
        val price = item.goodPrice
        val score: Int = item.getProductScore()
        // Points decide the layout: with isNeedAmount, a score of 200 gives the formatted price,
        // then "+200", then the points label; without it, just "200" and the label. A score of 0
        // or below shows the price alone as plain text.
        if (score > 0) {
            if (item.isNeedAmount) {
                TextSpanUtils.setTwoSizeText(ResourceHelper2.getFormattedString(R.string.format_pay_money, price) + "+" + score + ResourceHelper2.getString(R.string.point_text_label), 16, 10, txvPrice)
            } else {
                TextSpanUtils.setTwoSizeText(score.toString() + ResourceHelper2.getString(R.string.point_text_label), 16,10, txvPrice)
            }
        } else {
            txvPrice.text = ResourceHelper2.getFormattedString(R.string.format_pay_money, price)
        }
        // Shows the quantity with an x prefix, e.g. selectCount 3 gives "x3".
        helper.setText(R.id.tv_select_count, "x${item.selectCount}")
    }
}
