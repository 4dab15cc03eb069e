/*
 * Binds one mall order per list row: a caption from the goods type, a nested list of the goods,
 * the summed item quantity, the paid total in money and/or points, and a status label whose text,
 * color and action buttons depend on the order status. Each bind first hides the button area and
 * both buttons, and the status branch then turns on only what that state needs. Taps on a nested
 * goods row go to the OrderListener passed in, while the two action buttons are registered as
 * child clicks so the adapter's child-click listener receives them.
 */
package cn.lorleto.core.trade.order.mall

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.common.util.TextSpanUtils
import cn.lorleto.core.data.GoodsType
import cn.lorleto.core.data.OrderMallOrder
import cn.lorleto.core.data.OrderMallOrderStatus
import cn.lorleto.core.main.mall.MallOrderGoodsAdapter
import com.app.uicomponent.recycleview.BaseQuickAdapter
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

/**
 * The listener may be null; in that case taps on goods rows do nothing.
 */
class MallOrderAdapter(list: List<OrderMallOrder>?, private var itemClickListener: OrderListener?)
    : BaseQuickAdapter<OrderMallOrder, BaseViewHolder>(R.layout.item_mall_order, list) {


    /**
     * Returning the position makes each row its own view type, so a holder is only reused for the
     * same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun convert(helper: BaseViewHolder, item: OrderMallOrder) {

        // The caption is only set when the order has items; a goods type outside the three handled
        // leaves the caption as it was.
        if (!item?.orderItemList.isNullOrEmpty()) {
            when (item.orderGoodsType) {
                GoodsType.Physical -> {
                    helper.setText(R.id.item_mall_order_title_tip, "实物商品")
                }
                GoodsType.Coupon -> {
                    helper.setText(R.id.item_mall_order_title_tip, "优惠券包")
                }
                GoodsType.Virtual -> {
                    helper.setText(R.id.item_mall_order_title_tip, "虚拟套餐")
                }
                else -> {
                }
            }
        }

        //商品总数量
        var goodsNumber = 0
        // Adds up selectCount of every item: items with counts 2 and 3 give 5, and a null list
        // leaves 0.
        item?.orderItemList?.forEach {
            goodsNumber += it.selectCount
        }
        val goodsList = helper.getView<RecyclerView>(R.id.rv_order_goods)
        goodsList.layoutManager = LinearLayoutManager(helper.context)
        if (!item?.orderItemList.isNullOrEmpty()) {
            // A tap on any nested goods row reports the whole order to the listener, not the goods
            // item that was tapped.
            goodsList.adapter = MallOrderGoodsAdapter(item.orderItemList)
            (goodsList.adapter as BaseQuickAdapter<*, *>).setOnItemClickListener { _, _, _ ->
                itemClickListener?.onOrderChanged(item)
            }
        } else {
            // With no items the nested list gets no adapter, so it shows no goods rows.
            goodsList.adapter = null
        }
        helper.setText(
            R.id.txv_order_mall_count, String.format(
                ResourceHelper2.getString(R.string.mall_order_number), goodsNumber
            )
        )
        val amount = helper.getView<TextView>(R.id.txv_order_mall_amount)
        // The paid price is formatted once here and reused by both money branches below.
        val third = ArithmeticUtils.formatTwoDecimals(item?.realPayPrice)
        val userScore = item?.orderUserScore
        /**
         * 总金额显示：
         * 积分大于0时显示积分，需要支付金额时在前面加上金额；
         * 否则只显示金额
         */
        if (userScore != null && userScore > 0) {
            // For example, a price formatted as 12.00 with 200 points gives the money string for
            // 12.00, then "+200", then the points label, drawn by TextSpanUtils in two sizes, 16
            // and 10.
            if (item.isNeedAmount) {
                TextSpanUtils.setTwoSizeText(
                    ResourceHelper2.getFormattedString(
                        R.string.format_pay_money,
                        third
                    ) + "+" + userScore + ResourceHelper2.getString(R.string.point_text_label),
                    16, 10, amount
                )
            } else {
                TextSpanUtils.setTwoSizeText(
                    userScore.toString() + ResourceHelper2.getString(R.string.point_text_label),
                    16, 10, amount
                )
            }
        } else {
            // Only a null or zero point value reaches here, so the row shows the money string
            // alone.
            amount.text = ResourceHelper2.getFormattedString(R.string.format_pay_money, third)
        }
        // The stateOf description is the default status text; several branches below replace it
        // with a shared used, closed or refunded string.
        helper.setText(R.id.tv_status, OrderMallOrderStatus.stateOf(item.status).statusDesc)
        // Hiding the button area and both buttons first means every status that does not show them
        // again ends with no buttons.
        helper.setVisible(R.id.layout_cl_btn, false)
        helper.setVisible(R.id.item_mall_transport_btn, false)
        helper.setVisible(R.id.item_mall_status_btn, false)
        when (item.getStatus()) {
            OrderMallOrderStatus.UnPay,
            OrderMallOrderStatus.UnPay_VIRTURE -> {
                // Unpaid orders, plain or VIRTURE, show only the transport button with the pay
                // caption, and the status turns red.
                helper.setVisible(R.id.layout_cl_btn, true)
                helper.setVisible(R.id.item_mall_transport_btn, true)
                helper.setVisible(R.id.item_mall_status_btn, false)
                helper.setText(R.id.item_mall_transport_btn, ResourceHelper2.getString(R.string.mall_order_button_notpay))
                helper.setTextColor(R.id.tv_status, ResourceHelper2.getColor(R.color.colorRed))

            }
            OrderMallOrderStatus.UnReceived -> {
                // Awaiting receipt shows only the status button, with the received caption.
                helper.setVisible(R.id.layout_cl_btn, true)
                helper.setVisible(R.id.item_mall_transport_btn, false)
                helper.setVisible(R.id.item_mall_status_btn, true)
                helper.setText(R.id.item_mall_transport_btn, ResourceHelper2.getString(R.string.mall_order_button_delivered))
                helper.setText(R.id.item_mall_status_btn, ResourceHelper2.getString(R.string.mall_order_button_received))
                helper.setTextColor(R.id.tv_status, ResourceHelper2.getColor(R.color.colorText))

            }
            OrderMallOrderStatus.Used,
            OrderMallOrderStatus.Completed -> {
                helper.setTextColor(R.id.tv_status, ResourceHelper2.getColor(R.color.colorTextGray))
                // Used and Completed share the same used text in gray.
                helper.setText(R.id.tv_status, ResourceHelper2.getString(R.string.mall_order_status_used))

            }
            OrderMallOrderStatus.Cancel_VIRTURE,
            OrderMallOrderStatus.Cancel,
            OrderMallOrderStatus.Refunded_WECHART,
            OrderMallOrderStatus.Refunded_ALI,
            OrderMallOrderStatus.Refunded_WECHART_VIRTURE,
            OrderMallOrderStatus.Refunded_ALI_VIRTURE -> {
                // Every cancel and Refunded_ state in this group shows the closed text.
                helper.setTextColor(R.id.tv_status, ResourceHelper2.getColor(R.color.colorTextGray))
                helper.setText(R.id.tv_status, ResourceHelper2.getString(R.string.mall_order_status_close))
            }

            OrderMallOrderStatus.Refunded_WECHART_COUPON,
            OrderMallOrderStatus.Refunded_ALI_COUPON -> {
                helper.setTextColor(R.id.tv_status, ResourceHelper2.getColor(R.color.colorTextGray))
                helper.setText(R.id.tv_status, ResourceHelper2.getString(R.string.mall_order_status_refunded))
            }
            OrderMallOrderStatus.PayOvertime,
            OrderMallOrderStatus.PayOvertime_VIRTURE -> {
                helper.setTextColor(R.id.tv_status, ResourceHelper2.getColor(R.color.colorTextGray))
                // Payment timeouts show the same closed text as cancellations.
                helper.setText(R.id.tv_status, ResourceHelper2.getString(R.string.mall_order_status_close))
            }


            OrderMallOrderStatus.RefundedFail_ALI,
            OrderMallOrderStatus.RefundedFail_Virtual_ALI,
            OrderMallOrderStatus.RefundedFail_Virtual_WECHART,
            OrderMallOrderStatus.INVALID,
            OrderMallOrderStatus.UnDelivered,
            OrderMallOrderStatus.RefundedFail_WECHART -> {
                // These states only change the color and keep the stateOf description.
                helper.setTextColor(R.id.tv_status, ResourceHelper2.getColor(R.color.colorText))
            }
            OrderMallOrderStatus.UnUsed -> {
                helper.setTextColor(R.id.tv_status, ResourceHelper2.getColor(R.color.blueText))

            }

        }
        // Both buttons are registered as child clicks on every bind, whether or not they are
        // visible.
        helper.addOnClickListener(R.id.item_mall_transport_btn)
        helper.addOnClickListener(R.id.item_mall_status_btn)
    }


    companion object {
        private const val REMAIN_TIME = 3000
    }
}
