/*
 * Binds one rejected-goods row: it loads the picture with 4dp corners, then shows the name, the
 * price, the selected and applied counts, and an optional spec. The price text depends on
 * productScore and isNeedAmount, while isSubmit only decides which of the two count labels is
 * visible.
 */
package cn.lorleto.core.trade.order.mall

import android.widget.ImageView
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.data.MallRejectedGoods
import cn.lorleto.core.manager.imageloder.ImageLoader
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.DensityUtil
import com.app.uicomponent.util.ResourceHelper2

class MallRejectedGoodsAdapter(
    list: MutableList<MallRejectedGoods>?,
    private val isSubmit: Boolean
) : BaseRecyclerAdapter2<MallRejectedGoods, BaseViewHolder>(R.layout.item_mall_order_rejected_goods, list) {
    override fun convert(helper: BaseViewHolder, item: MallRejectedGoods) {
        val ivGoodsImg = helper.getView<ImageView>(R.id.iv_goods_img)
        ImageLoader.load(ivGoodsImg, item.productPic, DensityUtil.dp(4f))
        helper.setText(R.id.txv_goods_name, item.productName)
        val textView = helper.getView<TextView>(R.id.txv_goods_price)
        val priceStr = ArithmeticUtils.formatTwoDecimals(item.goodPrice)
        // There are three price forms. A score above 0 with isNeedAmount gives money plus points,
        // a score above 0 without it gives points only, and any other score gives money alone. For
        // example, score 100 with isNeedAmount gives format_pay_money filled with the price, then
        // "+", then "100" and the points label.
        if (item.productScore > 0) {
            if (item.isNeedAmount) {
                // The whole concatenated string goes to setTwoSizeText with the sizes 16 and 10.
                TextSpanUtils.setTwoSizeText(
                    ResourceHelper2.getFormattedString(
                        R.string.format_pay_money,
                        priceStr
                    ) + "+" + "${item.productScore}" + ResourceHelper2.getString(R.string.point_text_label),
                    16,
                    10,
                    textView
                )
            } else {
                TextSpanUtils.setTwoSizeText(
                    "${item.productScore}" + ResourceHelper2.getString(R.string.point_text_label),
                    16,
                    10,
                    textView
                )
            }
        } else {
            textView.text = ResourceHelper2.getFormattedString(R.string.format_pay_money, priceStr)
        }
        // Both counts get an "x" prefix, so goodsCount 3 shows as "x3".
        val selectNumber = "x" + item.goodsCount
        val hadApplyCount = "x" + item.hadApplyCount
        helper.setText(R.id.tv_select_count, selectNumber)
        helper.setText(R.id.tv_apply_count, hadApplyCount)
        // Each branch sets both labels because a recycled holder keeps whatever visibility the
        // previous item left.
        if (isSubmit) {
            helper.setVisible(R.id.tv_apply_submit_count_label, true)
            helper.setVisible(R.id.tv_apply_count_label, false)
        } else {
            helper.setVisible(R.id.tv_apply_submit_count_label, false)
            helper.setVisible(R.id.tv_apply_count_label, true)
        }
        // A null or empty productSku hides the spec view. Text is written only when the view is
        // shown.
        if (item.productSku.isNullOrEmpty()) {
            helper.setVisible(R.id.txv_goods_spec, false)
        } else {
            helper.setVisible(R.id.txv_goods_spec, true)
            helper.setText(R.id.txv_goods_spec, item.productSku)
        }
    }
}
