/*
 * Binds one row per refund, return or exchange request in a mall order's after-sale list. convert
 * fills a nested goods list, the refunded amount and points, a status label chosen from
 * refuseStatus, and a title with an icon chosen from rejectedType. Tapping a goods row passes the
 * whole request to the OrderRejectListener given at construction. Status rows share the private
 * setStatusView, which also decides whether the price block is shown.
 */
package cn.lorleto.core.trade.order.mall

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.data.MallOrderRejected
import cn.lorleto.core.data.OrderMallRefuseStatus
import cn.lorleto.core.data.OrderMallRejectedType
import com.app.uicomponent.recycleview.BaseQuickAdapter
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.recycleview.decoration.SimpleDividerDecoration
import com.app.uicomponent.util.DensityUtil
import com.app.uicomponent.util.ResourceHelper2

class MallOrderRejectedAdapter(data: MutableList<MallOrderRejected>?, itemClickListener: OrderRejectListener?) :
        BaseQuickAdapter<MallOrderRejected, BaseViewHolder>(R.layout.item_mall_order_rejected, data) {

    /**
     * Nullable; when null, taps on goods rows do nothing.
     */
    private var itemClickListener = itemClickListener

    override fun convert(helper: BaseViewHolder, item: MallOrderRejected) {
        val rv_order_goods = helper.getView<RecyclerView>(R.id.rv_order_goods)
        val dividerInset = DensityUtil.dp2px(14F)
        val layoutManager = LinearLayoutManager(helper.context)
        rv_order_goods.layoutManager = layoutManager


        // Holders are rebound many times, so the divider is added only on the first bind; without
        // this check each rebind would stack another divider.
        if (rv_order_goods.itemDecorationCount == 0) {
            rv_order_goods.addItemDecoration(SimpleDividerDecoration(helper.context, dividerInset, dividerInset))
        }

        // With a null or empty goods list the nested adapter is cleared, so nothing from an earlier
        // bind of this holder remains.
        if (!item.preApplyItem.isNullOrEmpty()) {
            // A new goods adapter is built on every bind, and its click handler reports the
            // enclosing request, not the tapped goods item.
            rv_order_goods.adapter = MallRejectedGoodsAdapter(item.preApplyItem, false)
            (rv_order_goods.adapter as BaseQuickAdapter<*, *>).setOnItemClickListener { _, _, _ ->
                itemClickListener?.onOrderRejected(item)
            }
        } else {
            rv_order_goods.adapter = null
        }

        helper.setText(R.id.txv_order_mall_rejected_count, String.format(ResourceHelper2.getString(R.string.mall_order_rejected_number), item.returnCount))
        val txv_order_mall_amount = helper.getView<TextView>(R.id.txv_order_mall_amount)
        // The return amount is formatted once and used by both the money-only and the
        // money-plus-points branches below.
        val money = ArithmeticUtils.formatTwoDecimals(item.orderActualReturn)
        val orderScore = item.orderUserScore
        // Points are shown only when positive. With orderUserScore 200 and isNeedReturnAmount
        // true, the text is the formatted money, then "+200", then the points label; with
        // isNeedReturnAmount false it is just "200" plus the label. In both cases setTwoSizeText
        // is given 16 and 10 as its two sizes.
        if (orderScore > 0) {
            if (item.isNeedReturnAmount) {
                TextSpanUtils.setTwoSizeText(ResourceHelper2.getFormattedString(R.string.format_pay_money, money) + "+" + orderScore + ResourceHelper2.getString(R.string.point_text_label), 16, 10, txv_order_mall_amount);
            } else {
                TextSpanUtils.setTwoSizeText(orderScore.toString() + ResourceHelper2.getString(R.string.point_text_label), 16, 10, txv_order_mall_amount)
            }
        } else {
            // With zero or negative points only the money text is set, with no size spans.
            txv_order_mall_amount.text  = ResourceHelper2.getFormattedString(R.string.format_pay_money,money)

        }
        // Refund title and icon are defaults; the rejectedType switch below overwrites them for
        // the listed types.
        var title = ResourceHelper2.getString(R.string.mall_rejected_list_refund)
        var drawable= ResourceHelper2.getDrawable(R.drawable.icon_mall_refund_list)
        // The colour and text depend on refuseStatus, but several branches take their message from
        // OrderMallRefuseStatus.stateOf(item.status), so both fields must be consistent. The last
        // argument hides the price block for exchange states.
        when (item.refuseStatus) {
            OrderMallRefuseStatus.APPLY, OrderMallRefuseStatus.APPLY_VIRTUAL, OrderMallRefuseStatus.APPLY_COUPON_PACKAGE -> {
                setStatusView(helper, ResourceHelper2.getColor(R.color.blueText), ResourceHelper2.getString(R.string.mall_rejected_status_waited), true)
            }
            OrderMallRefuseStatus.APPLY_RETURN -> {
                setStatusView(helper, ResourceHelper2.getColor(R.color.blueText), ResourceHelper2.getString(R.string.mall_rejected_status_waited), true)
            }
            OrderMallRefuseStatus.APPLY_EXCHANGE -> {
                setStatusView(helper, ResourceHelper2.getColor(R.color.blueText), ResourceHelper2.getString(R.string.mall_rejected_status_waited),false)
            }
            OrderMallRefuseStatus.REFUNDING_VIRTUAL, OrderMallRefuseStatus.REFUNDING, OrderMallRefuseStatus.REFUNDING_COUPON_PACKAGE -> {
                setStatusView(helper, ResourceHelper2.getColor(R.color.colorText), OrderMallRefuseStatus.stateOf(item.status).message, true)
            }
            OrderMallRefuseStatus.REFUNDING_RETURN -> {
                setStatusView(helper, ResourceHelper2.getColor(R.color.colorText), OrderMallRefuseStatus.stateOf(item.status).message, true)
            }
            OrderMallRefuseStatus.REFUND_SUCCESS_VIRTUAL, OrderMallRefuseStatus.REFUND_SUCCESS_VIRTUAL_EXPIRED, OrderMallRefuseStatus.REFUND_SUCCESS, OrderMallRefuseStatus.REFUND_SUCCESS_COUPON_PACKAGE -> {
                setStatusView(helper, ResourceHelper2.getColor(R.color.colorText), OrderMallRefuseStatus.stateOf(item.status).message, true)
            }
            OrderMallRefuseStatus.REFUND_FAIL_REFUSED, OrderMallRefuseStatus.CLOSED_FAIL_REFUSED -> {
                setStatusView(helper, ResourceHelper2.getColor(R.color.colorRed), ResourceHelper2.getString(R.string.mall_rejected_status_refunded_failed), true)
            }
            OrderMallRefuseStatus.CLOSED_REVOCATION, OrderMallRefuseStatus.CLOSED_OVER_LIMIT, OrderMallRefuseStatus.CLOSED_OVER_LIMIT_TIMES -> {
                setStatusView(helper, ResourceHelper2.getColor(R.color.colorTextGray), OrderMallRefuseStatus.stateOf(item.status).message, true)
            }
            OrderMallRefuseStatus.CLOSED_REVOCATION_RETURN, OrderMallRefuseStatus.CLOSED_OVER_LIMIT_RETURN, OrderMallRefuseStatus.CLOSED_OVER_LIMIT_TIMES_RETURN -> {
                setStatusView(helper, ResourceHelper2.getColor(R.color.colorTextGray), OrderMallRefuseStatus.stateOf(item.status).message, true)
            }
            OrderMallRefuseStatus.PROCESSING_BUYER_DELIVERY -> {
                setStatusView(helper, ResourceHelper2.getColor(R.color.colorText), ResourceHelper2.getString(R.string.mall_rejected_status_return), true)
            }
            OrderMallRefuseStatus.PROCESSING_EXCHANGE_BUYER_DELIVERY, OrderMallRefuseStatus.PROCESSING_EXCHANGE_WAIT_SELLER_DELIVERY -> {
                setStatusView(helper, ResourceHelper2.getColor(R.color.blueText),  ResourceHelper2.getString(R.string.mall_rejected_status_exchange),false)
            }
            OrderMallRefuseStatus.PROCESSING_EXCHANGE_SELLER_DELIVERY -> {
                setStatusView(helper, ResourceHelper2.getColor(R.color.colorText),  ResourceHelper2.getString(R.string.mall_rejected_status_exchange_process),false)
            }
            OrderMallRefuseStatus.PROCESSING_RETURN -> {
                setStatusView(helper, ResourceHelper2.getColor(R.color.blueText), ResourceHelper2.getString(R.string.mall_rejected_status_return_process), true)
            }
            OrderMallRefuseStatus.PROCESSING_EXCHANGE -> {
                setStatusView(helper, ResourceHelper2.getColor(R.color.blueText), ResourceHelper2.getString(R.string.mall_rejected_status_return_process),false)
            }
            OrderMallRefuseStatus.RETURN_SUCCESS -> {
                setStatusView(helper, ResourceHelper2.getColor(R.color.colorText), OrderMallRefuseStatus.stateOf(item.status).message, true)
            }
            OrderMallRefuseStatus.EXCHANGE_SUCCESS -> {
                setStatusView(helper, ResourceHelper2.getColor(R.color.colorText), OrderMallRefuseStatus.stateOf(item.status).message,false)
            }
            else -> {
            }
        }
        // Any other rejectedType keeps the refund title and icon set above.
        when (item.rejectedType) {
            OrderMallRejectedType.REFUND,OrderMallRejectedType.GOOD_REFUND -> {
                title = ResourceHelper2.getString(R.string.mall_rejected_list_refund)
                drawable = ResourceHelper2.getDrawable(R.drawable.icon_mall_refund_list)
            }
            OrderMallRejectedType.RETURN -> {
                title = ResourceHelper2.getString(R.string.mall_rejected_list_return)
                drawable = ResourceHelper2.getDrawable(R.drawable.icon_mall_return_list)
            }
            OrderMallRejectedType.EXCHANGE -> {
                title = ResourceHelper2.getString(R.string.mall_rejected_list_exchange)
                drawable = ResourceHelper2.getDrawable(R.drawable.icon_mall_exchange_list)
            }
        }
        val txv = helper.getView<TextView>(R.id.item_mall_order_title_tip)
        txv.text = title
        // Relative start position, so the icon sits before the title in both left-to-right and
        // right-to-left layouts.
        txv.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable,null,null,null)
    }

    companion object {
        private const val REMAIN_TIME = 3000
    }

    /**
     * All three views are written together, so every listed status sets text, colour and price
     * visibility in one step.
     */
    private fun setStatusView(helper: BaseViewHolder, statusColor: Int, statusText: String, isPriceVisible: Boolean) {
        helper.setTextColor(R.id.tv_status, statusColor)
        helper.setText(R.id.tv_status, statusText)
        helper.setVisible(R.id.layout_rejected_price_info, isPriceVisible)
    }

    /**
     * Returning the position makes each row its own view type, so RecyclerView reuses a holder
     * only for the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }
}
