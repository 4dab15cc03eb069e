/*
 * Binds each MealOrderInfo to an item_meal_order row: it sums the selected counts of the order's
 * goods, fills in the shop name, the first goods name with that sum, the creation time, the
 * two-decimal payable amount and the status text. It then picks the status colour and the action
 * button label from orderStatus. The action button is registered through
 * helper.addOnClickListener, so what a tap does is decided by code outside this adapter.
 */
package cn.lorleto.core.trade.order.meal

import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.data.MealOrderInfo
import cn.lorleto.core.data.MealOrderStatus
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

class MealOrderAdapter(list: MutableList<MealOrderInfo>?) : BaseRecyclerAdapter2<MealOrderInfo, BaseViewHolder>(R.layout.item_meal_order, list) {
    companion object {
        private const val REMAIN_TIME = 3000
    }

    override fun convert(helper: BaseViewHolder, item: MealOrderInfo) {
        // Total quantity across all goods lines. For example, lines with selectCount 2 and 3 give
        // 5, and a null or empty goodsVoList leaves it at 0.
        var number = 0

        val goods = item.goodsVoList

        if (goods?.isNotEmpty() == true) {
            (0 until goods.size).forEach {
                number += goods[it].selectCount
            }
        }

        helper.setText(R.id.tv_store_name, item.shopName)
        // The row shows the first goods name with the summed quantity; the name is blank when
        // goodsVoList is null or empty.
        helper.setText(R.id.tv_client, String.format(ResourceHelper2.getString(R.string.meal_order_number), goods?.firstOrNull()?.goodsName ?: "", number))
        helper.setText(R.id.tv_time, String.format(ResourceHelper2.getString(R.string.meal_order_time), item.createTime))
        // The payable amount goes through ArithmeticUtils.formatTwoDecimals before it is placed
        // into the meal_order_price format string.
        helper.setText(R.id.tv_price, String.format(ResourceHelper2.getString(R.string.meal_order_price), ArithmeticUtils.formatTwoDecimals(item.orderTotalPayableAmount)))

        helper.setText(R.id.tv_status, item.orderStatusDes)

        // Several statuses share one look. UnCompleted, Waited and Releasing are blueText with the
        // releasing label. Cancel and RefundClosed are gray with the reboot label. Completed,
        // ReleaseSuccess and CompletedFail use colorText with the reboot label, and only UnPay is
        // red with the not-pay label. A status not listed here sets neither colour nor label, so
        // the row keeps whatever the reused holder showed before.
        when (item.orderStatus) {
            MealOrderStatus.UnCompleted -> {
                helper.setTextColor(R.id.tv_status, ResourceHelper2.getColor(R.color.blueText))
                helper.setText(R.id.item_meal_status_btn, ResourceHelper2.getString(R.string.meal_order_button_releasing))
            }
            MealOrderStatus.Cancel -> {
                helper.setTextColor(R.id.tv_status, ResourceHelper2.getColor(R.color.colorTextGray))
                helper.setText(R.id.item_meal_status_btn, ResourceHelper2.getString(R.string.meal_order_button_reboot))
            }
            MealOrderStatus.Completed, MealOrderStatus.ReleaseSuccess -> {
                helper.setTextColor(R.id.tv_status, ResourceHelper2.getColor(R.color.colorText))
                helper.setText(R.id.item_meal_status_btn, ResourceHelper2.getString(R.string.meal_order_button_reboot))
            }

            MealOrderStatus.CompletedFail -> {
                helper.setTextColor(R.id.tv_status, ResourceHelper2.getColor(R.color.colorText))
                helper.setText(R.id.item_meal_status_btn, ResourceHelper2.getString(R.string.meal_order_button_reboot))
            }

            MealOrderStatus.UnPay -> {
                helper.setTextColor(R.id.tv_status, ResourceHelper2.getColor(R.color.colorRed))
                helper.setText(R.id.item_meal_status_btn, ResourceHelper2.getString(R.string.meal_order_button_notpay))
            }

            MealOrderStatus.Waited, MealOrderStatus.Releasing -> {
                helper.setTextColor(R.id.tv_status, ResourceHelper2.getColor(R.color.blueText))
                helper.setText(R.id.item_meal_status_btn, ResourceHelper2.getString(R.string.meal_order_button_releasing))
            }
            MealOrderStatus.RefundClosed -> {
                helper.setTextColor(R.id.tv_status, ResourceHelper2.getColor(R.color.colorTextGray))
                helper.setText(R.id.item_meal_status_btn, ResourceHelper2.getString(R.string.meal_order_button_reboot))
            }
        }
        // This runs on every bind, so a reused row has its button registered again for its new
        // item.
        helper.addOnClickListener(R.id.item_meal_status_btn)
    }

    /**
     * Turns comma-separated text into pipe-separated text, so "A,B" becomes "A | B". A string
     * without a comma comes back unchanged.
     */
    private fun formatClientNos(clientNos: String): String {
        return if (clientNos.contains(",")) {
            clientNos.replace(",", " | ")
        } else {
            clientNos
        }
    }

}
