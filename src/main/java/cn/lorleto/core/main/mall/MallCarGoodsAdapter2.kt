/*
 * Binds each shopping-cart goods row: image and name, the quantity widget with its purchase cap, a
 * price line that can mix money and points, a purchase-limit note, and a look chosen from the
 * goods state together with cartStatus. All of it runs in convert for each row being bound, so
 * every view one branch changes has to be set again in the other branches, or a recycled row shows
 * stale values. Quantity changes go through the CarGoodsListener bound to the widget, while the
 * other child views only report taps through addOnClickListener to whoever listens to the adapter.
 */
package cn.lorleto.core.main.mall

import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import cn.lorleto.core.R
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.data.CarGoodsState
import cn.lorleto.core.data.MallCarGoods
import cn.lorleto.core.main.mall.widget.AddCarGoodsWidget
import cn.lorleto.core.manager.imageloder.ImageLoader
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.DensityUtil
import com.app.uicomponent.util.ResourceHelper
import listener.CarGoodsListener

/**
 * 购物车商品列表Adapter 商品状态判断参考 [cn.lorleto.core.data.CarGoodsState]
 */
class MallCarGoodsAdapter2(
        list: List<MallCarGoods>?,
        private val mCarGoodsListener: CarGoodsListener?
) : BaseRecyclerAdapter2<MallCarGoods, BaseViewHolder>(R.layout.item_mall_car, list) {
    override fun convert(helper: BaseViewHolder, goods: MallCarGoods) {
        ImageLoader.loadImage(helper.getView<ImageView>(R.id.iv_goods_img), goods.productPic, DensityUtil.dp2px(4f), false)
        helper.setText(R.id.txv_goods_name, goods.productName)

        //添加购物车控件
        val addCarGoodsWidget = helper.getView<AddCarGoodsWidget>(R.id.btn_add_goods)
        // With a null listener, bind is skipped, so the widget gets neither the listener nor this
        // goods object for this row.
        if (mCarGoodsListener != null) {
            addCarGoodsWidget.bind(mCarGoodsListener, goods)
        }
        // 限购数量
        if (goods.isLimitType) {
            // A positive canBuyLimitNum is the cap, and zero or below becomes -1. The cap goes to
            // both setters only when it is 99 or less, which includes -1; above that, only
            // setMaxNum gets 99 and setMaxLimitNum is not called. Example: canBuyLimitNum 5 gives
            // 5 to both, 0 gives -1 to both, and 150 gives setMaxNum(99) alone. Goods whose
            // isLimitType is false get no cap set here.
            val maxLimitNum = if (goods.canBuyLimitNum > 0) goods.canBuyLimitNum else -1
            if (maxLimitNum <= 99) { //超过99时最大数量取99
                addCarGoodsWidget.setMaxNum(maxLimitNum)
                addCarGoodsWidget.setMaxLimitNum(maxLimitNum)
            } else {
                addCarGoodsWidget.setMaxNum(99)
            }
        }
        //价格
        val txvGoodsPrice = helper.getView<TextView>(R.id.txv_goods_price)
        // The price goes into the money format unchanged; the order goods adapter first passes it
        // through formatTwoDecimals.
        val priceStr = goods.goodPrice //商品价格
        val pointCount = goods.getProductScore() //积分
        // A positive score marks a points item. When money is also needed, the text is the
        // formatted price, a plus sign, the score and the points label; for example, price 9.90
        // with 200 points gives the money string, then +200, then the label. Otherwise it is just
        // the score and the label. Both go through setTwoSizeText with sizes 16 and 10, and items
        // with no score show only the formatted price as plain text.
        if (pointCount > 0) { //如果是积分商品
            if (goods.isNeedAmount) { //积分商品且需要支付金额
                TextSpanUtils.setTwoSizeText(
                        ResourceHelper.getFormattedString(R.string.format_pay_money, priceStr) + "+" + pointCount +
                                ResourceHelper.getString(R.string.point_text_label),
                        16, 10, txvGoodsPrice)
            } else {
                TextSpanUtils.setTwoSizeText(pointCount.toString() + ResourceHelper.getString(R.string.point_text_label), 16, 10, txvGoodsPrice)
            }
        } else {
            txvGoodsPrice.text = ResourceHelper.getFormattedString(R.string.format_pay_money, priceStr)
        }
        //限购
        val isLimited = goods.isLimitType
        val memberLimit = goods.limitMemberInfo
        // There are four cases by isLimitType and limitMemberInfo. With neither, the note is
        // hidden. With both, it shows the limitNum text, a space, then the member text. With only
        // one, that one is shown alone. The note text uses limitNum, while the widget cap above
        // uses canBuyLimitNum.
        if (memberLimit.isNullOrEmpty() && !isLimited) {
            helper.setVisible(R.id.txv_limit_info, false)
        } else if (isLimited && !memberLimit.isNullOrEmpty()) {
            helper.setVisible(R.id.txv_limit_info, true)
            helper.setText(R.id.txv_limit_info, ResourceHelper.getFormattedString(R.string.mall_car_limit_num_text, goods.limitNum) + " " + memberLimit)
        } else {
            helper.setVisible(R.id.txv_limit_info, true)
            // In this branch exactly one of the two is present, so only one of these setText calls
            // runs.
            if (isLimited) {
                helper.setText(R.id.txv_limit_info, ResourceHelper.getFormattedString(R.string.mall_car_limit_num_text, goods.limitNum))
            }
            if (!memberLimit.isNullOrEmpty()) {
                helper.setText(R.id.txv_limit_info, memberLimit)
            }
        }
        //购物车商品状态
        val ctCarGoods = helper.getView<CheckedTextView>(R.id.ct_car_goods)
        val tvCarGoodsState = helper.getView<TextView>(R.id.tv_car_goods_state)
        // The normal check background is reset on every bind because the InValid branches swap in
        // the disabled drawable, and a recycled row would otherwise keep it.
        ctCarGoods.setBackgroundResource(R.drawable.bg_circle_check_text)
        when (goods.goodsState) {
            // None and Disable render the same way and differ only in the label string. The row is
            // greyed, the checkbox is hidden, unchecked and disabled, the state label is shown,
            // and the count appears as x plus selectCount. The quantity widget is INVISIBLE, so it
            // keeps its space in the layout.
            CarGoodsState.None -> {
                val countStr = "x" + goods.selectCount
                helper.setVisible(R.id.tv_select_count, true)
                helper.setVisible(R.id.txv_goods_spec, false)
                helper.setText(R.id.tv_select_count, countStr)
                helper.setTextColor(R.id.txv_goods_name, ResourceHelper.getColor(R.color.colorTextGray))
                helper.setTextColor(R.id.tv_select_count, ResourceHelper.getColor(R.color.colorTextGray))
                helper.setTextColor(R.id.txv_goods_price, ResourceHelper.getColor(R.color.colorTextGray))
                ctCarGoods.visibility = View.GONE
                ctCarGoods.isChecked = false
                ctCarGoods.isEnabled = false
                tvCarGoodsState.visibility = View.VISIBLE
                tvCarGoodsState.text = ResourceHelper.getString(R.string.tip_car_goods_sale_all)
                addCarGoodsWidget.visibility = View.INVISIBLE // 显示 lable 控件隐藏
            }
            CarGoodsState.Disable -> {
                val countStr = "x" + goods.selectCount
                helper.setVisible(R.id.tv_select_count, true)
                helper.setVisible(R.id.txv_goods_spec, false)
                helper.setText(R.id.tv_select_count, countStr)
                helper.setTextColor(R.id.txv_goods_name, ResourceHelper.getColor(R.color.colorTextGray))
                helper.setTextColor(R.id.tv_select_count, ResourceHelper.getColor(R.color.colorTextGray))
                helper.setTextColor(R.id.txv_goods_price, ResourceHelper.getColor(R.color.colorTextGray))
                ctCarGoods.visibility = View.GONE
                ctCarGoods.isChecked = false
                ctCarGoods.isEnabled = false
                tvCarGoodsState.visibility = View.VISIBLE
                tvCarGoodsState.text = ResourceHelper.getString(R.string.tip_car_goods_none)
                addCarGoodsWidget.visibility = View.INVISIBLE // 显示 lable 控件隐藏
            }
            // For Selected, Idle and InValid, cartStatus splits the layout. A value of 0 shows the
            // quantity widget with selectCount and the spec when present, in the normal text
            // color. Any other value hides the widget (INVISIBLE) and the spec, and shows a grey x
            // count instead. Selected keeps the checkbox visible, checked and enabled in both
            // halves.
            CarGoodsState.Selected -> if (goods.cartStatus == 0) { //cartStatus为0时隐藏购物车数量
                helper.setVisible(R.id.tv_select_count, false)
                val spec = goods.productSkuVal
                if (spec.isNullOrEmpty()) {
                    helper.setVisible(R.id.txv_goods_spec, false)
                } else {
                    helper.setVisible(R.id.txv_goods_spec, true)
                    helper.setText(R.id.txv_goods_spec, goods.productSkuVal)
                }
                // tv_select_count gets no color here because it is hidden; the grey branches set
                // its color before showing it.
                helper.setTextColor(R.id.txv_goods_name, ResourceHelper.getColor(R.color.colorText))
                helper.setTextColor(R.id.txv_goods_price, ResourceHelper.getColor(R.color.colorText))
                ctCarGoods.visibility = View.VISIBLE
                ctCarGoods.isChecked = true
                ctCarGoods.isEnabled = true
                tvCarGoodsState.visibility = View.GONE
                addCarGoodsWidget.visibility = View.VISIBLE
                addCarGoodsWidget.showCount(goods.selectCount)
            } else {
                val countStr = "x" + goods.selectCount
                helper.setVisible(R.id.tv_select_count, true)
                helper.setVisible(R.id.txv_goods_spec, false)
                helper.setText(R.id.tv_select_count, countStr)
                helper.setTextColor(R.id.txv_goods_name, ResourceHelper.getColor(R.color.colorTextGray))
                helper.setTextColor(R.id.tv_select_count, ResourceHelper.getColor(R.color.colorTextGray))
                helper.setTextColor(R.id.txv_goods_price, ResourceHelper.getColor(R.color.colorTextGray))
                ctCarGoods.visibility = View.VISIBLE
                ctCarGoods.isChecked = true
                ctCarGoods.isEnabled = true
                tvCarGoodsState.visibility = View.GONE
                addCarGoodsWidget.visibility = View.INVISIBLE
            }
            // Idle mirrors Selected exactly, except that the checkbox is left unchecked while
            // staying enabled.
            CarGoodsState.Idle -> if (goods.cartStatus == 0) { //cartStatus为0时隐藏购物车数量
                helper.setVisible(R.id.tv_select_count, false)
                val spec = goods.productSkuVal
                if (spec.isNullOrEmpty()) {
                    helper.setVisible(R.id.txv_goods_spec, false)
                } else {
                    helper.setVisible(R.id.txv_goods_spec, true)
                    helper.setText(R.id.txv_goods_spec, goods.productSkuVal)
                }
                helper.setTextColor(R.id.txv_goods_name, ResourceHelper.getColor(R.color.colorText))
                helper.setTextColor(R.id.txv_goods_price, ResourceHelper.getColor(R.color.colorText))
                ctCarGoods.visibility = View.VISIBLE
                ctCarGoods.isChecked = false
                ctCarGoods.isEnabled = true
                tvCarGoodsState.visibility = View.GONE
                addCarGoodsWidget.visibility = View.VISIBLE
                addCarGoodsWidget.showCount(goods.selectCount)
            } else {
                val countStr = "x" + goods.selectCount
                helper.setVisible(R.id.tv_select_count, true)
                helper.setVisible(R.id.txv_goods_spec, false)
                helper.setText(R.id.tv_select_count, countStr)
                helper.setTextColor(R.id.txv_goods_name, ResourceHelper.getColor(R.color.colorTextGray))
                helper.setTextColor(R.id.tv_select_count, ResourceHelper.getColor(R.color.colorTextGray))
                helper.setTextColor(R.id.txv_goods_price, ResourceHelper.getColor(R.color.colorTextGray))
                ctCarGoods.visibility = View.VISIBLE
                ctCarGoods.isChecked = false
                ctCarGoods.isEnabled = true
                tvCarGoodsState.visibility = View.GONE
                addCarGoodsWidget.visibility = View.INVISIBLE
            }
            // InValid mirrors Idle but disables the checkbox and gives it the disabled drawable,
            // which the background reset before the when undoes on the next bind.
            CarGoodsState.InValid -> if (goods.cartStatus == 0) { //cartStatus为0时隐藏购物车数量
                helper.setVisible(R.id.tv_select_count, false)
                val spec = goods.productSkuVal
                if (spec.isNullOrEmpty()) {
                    helper.setVisible(R.id.txv_goods_spec, false)
                } else {
                    helper.setVisible(R.id.txv_goods_spec, true)
                    helper.setText(R.id.txv_goods_spec, goods.productSkuVal)
                }
                helper.setTextColor(R.id.txv_goods_name, ResourceHelper.getColor(R.color.colorText))
                helper.setTextColor(R.id.txv_goods_price, ResourceHelper.getColor(R.color.colorText))
                ctCarGoods.visibility = View.VISIBLE
                ctCarGoods.isChecked = false
                ctCarGoods.isEnabled = false
                ctCarGoods.setBackgroundResource(R.drawable.ic_checkbox_disable)
                tvCarGoodsState.visibility = View.GONE
                addCarGoodsWidget.visibility = View.VISIBLE
                addCarGoodsWidget.showCount(goods.selectCount)
            } else {
                val countStr = "x" + goods.selectCount
                helper.setVisible(R.id.tv_select_count, true)
                helper.setVisible(R.id.txv_goods_spec, false)
                helper.setText(R.id.tv_select_count, countStr)
                helper.setTextColor(R.id.txv_goods_name, ResourceHelper.getColor(R.color.colorTextGray))
                helper.setTextColor(R.id.tv_select_count, ResourceHelper.getColor(R.color.colorTextGray))
                helper.setTextColor(R.id.txv_goods_price, ResourceHelper.getColor(R.color.colorTextGray))
                ctCarGoods.visibility = View.VISIBLE
                ctCarGoods.isChecked = false
                ctCarGoods.isEnabled = false
                ctCarGoods.setBackgroundResource(R.drawable.ic_checkbox_disable)
                tvCarGoodsState.visibility = View.GONE
                addCarGoodsWidget.visibility = View.INVISIBLE
            }
            else -> {}
        }
        // Registers taps on five child views for the adapter's child-click handling. These include
        // btn_delete_goods and layout_state, which convert does not otherwise touch. ct_car_goods
        // is registered even while it is hidden or disabled.
        helper.addOnClickListener(R.id.item_root_view)
        helper.addOnClickListener(R.id.txv_goods_spec)
        helper.addOnClickListener(R.id.btn_delete_goods)
        helper.addOnClickListener(R.id.ct_car_goods)
        helper.addOnClickListener(R.id.layout_state)
    }
}
