/*
 * Binds one row per returned goods item in an apply screen. The row shows the image, name, price
 * and spec. It also binds an add/remove count widget wired to the listener, plus a checkbox. A
 * summary line is built from the finished, applying and still-selectable counts. The widget's
 * current and maximum counts are reset on every bind. The checkbox and the layout_state area are
 * registered as child click targets, so selection is handled by whoever listens on the adapter.
 */
package cn.lorleto.core.trade.order.mall

import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView

import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.data.MallRejectedGoods
import cn.lorleto.core.manager.imageloder.ImageLoader
import cn.lorleto.core.trade.widget.AddRejectedGoodsWidget

import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.DensityUtil
import com.app.uicomponent.util.ResourceHelper2

class RejectedGoodsAdapter constructor(list: MutableList<MallRejectedGoods>?,
                                       private val listener: RejectedGoodsListener?) :
    BaseRecyclerAdapter2<MallRejectedGoods, BaseViewHolder>(R.layout.item_mall_order_rejected_apply_goods, list) {
    override fun convert(helper: BaseViewHolder, item: MallRejectedGoods) {
        var imageView: ImageView = helper.getView(R.id.iv_goods_img)
        ImageLoader.loadRoundedImage(imageView, item.productPic, DensityUtil.dpToPx(4f), false)
        helper.setText(R.id.txv_goods_name, item.productName)

        var priceText = helper.getView<TextView>(R.id.txv_goods_price)
        var price = ArithmeticUtils.formatTwoDecimals(item.goodPrice)
        var score = item.productScore
        // With points, the text is either the money amount plus points or points alone, depending
        // on isNeedAmount. For example, score 50 gives the formatted price, then "+50", then the
        // points label. Without points, only the formatted money is shown.
        if (score > 0) {
            if (item.isNeedAmount) {
                val format = ResourceHelper2.getFormattedString(R.string.format_pay_money,price)
                val integral = ResourceHelper2.getString(R.string.point_text_label)
                TextSpanUtils.setTwoSizeText("$format+$score$integral",16,10, priceText)
            } else {
                val integral = ResourceHelper2.getString(R.string.point_text_label)
                TextSpanUtils.setTwoSizeText("$score$integral",16,10, priceText)
            }
        } else {
            priceText.text = ResourceHelper2.getFormattedString(R.string.format_pay_money,price)
        }

        var addCart = helper.getView<AddRejectedGoodsWidget>(R.id.btn_add_goods)
        // The count widget is bound only when a listener was given. Otherwise it keeps any earlier
        // binding.
        listener?.let {
            addCart.bind(it, item)
        }

        val select = helper.getView<CheckedTextView>(R.id.ct_car_goods)
        helper.setText(R.id.tv_select_count, "x${item.goodsCount}")

        val finishCount = item.applyFinishCount
        val applyCount = item.applyCount
        // The still-selectable count comes from the item's own calculation, not from goodsCount.
        val selectCount = item.getCanApplyCount()
        val empty = ResourceHelper2.getString(R.string.text_empty)
        val comma = ResourceHelper2.getString(R.string.text_comma)

        // Each of the three segments ends in the comma string only when a later segment is
        // non-empty, which keeps the line from ending in a comma. For example, finished 1,
        // applying 0 and selectable 2 give the finished segment with a comma, nothing for
        // applying, then the selectable segment.
        val isFinished = if (finishCount > 0) {
            when {
                applyCount > 0 || selectCount > 0 -> ResourceHelper2.getFormattedString(R.string.text_refund_apply_finish_count, finishCount, comma)
                else -> ResourceHelper2.getFormattedString(R.string.text_refund_apply_finish_count, finishCount, empty)
            }
        } else {
            ResourceHelper2.getString(R.string.text_empty)
        }

        val isApply = if (applyCount > 0) {
            when {
                selectCount > 0 -> ResourceHelper2.getFormattedString(R.string.text_refund_apply_count, applyCount, comma)
                else -> ResourceHelper2.getFormattedString(R.string.text_refund_apply_count, applyCount, empty)
            }
        } else {
            ResourceHelper2.getString(R.string.text_empty)
        }

        val canSelect = if (selectCount > 0) {
            ResourceHelper2.getFormattedString(R.string.text_refund_apply_can_select, selectCount)
        } else {
            ResourceHelper2.getString(R.string.text_empty)
        }

        helper.setText(R.id.tv_apply_count, "$isFinished$isApply$canSelect")


        if (item.productSku.isNullOrEmpty()) {
            helper.setVisible(R.id.txv_goods_spec, false)
        } else {
            helper.setVisible(R.id.txv_goods_spec, true)
            helper.setText(R.id.txv_goods_spec, item.productSku)
        }

        // Checked state comes from the item's selection. Enabled state and its background come
        // from isEnable, which is independent of it.
        select.isChecked = item.hadSelected()
        select.isEnabled = item.isEnable

        if (item.isEnable) {
            select.setBackgroundResource(R.drawable.bg_circle_check_text);
        } else {
            select.setBackgroundResource(R.drawable.ic_checkbox_disable);
        }

        // The widget is given the item's selected count and capped at selectCount. A row with
        // nothing left to apply therefore gets a maximum of 0.
        addCart.updateCount(item.getSelectApplyCount())

        addCart.setMaxNum(selectCount)

        // view_trans is shown exactly when no units remain selectable.
        helper.setVisible(R.id.view_trans, selectCount == 0)

        helper.addOnClickListener(R.id.ct_car_goods)
        helper.addOnClickListener(R.id.layout_state)

    }
}
