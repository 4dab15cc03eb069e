/*
 * Binds one AccountUsedDetail to an item_account_used_detail row: a name label, service time,
 * formatted shop name and a signed, colored amount. The amount is always consumeCash plus
 * rechargeCash. Its sign prefix and color come from item.type, and for POS from the sign of that
 * sum itself.
 */
package cn.lorleto.core.trade.account

import cn.lorleto.core.R
import cn.lorleto.core.data.AccountCostType
import cn.lorleto.core.data.AccountUsedDetail

import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

import cn.lorleto.core.common.util.ArithmeticUtils

class AccountUsedDetailAdapter(list: List<AccountUsedDetail>?) : BaseRecyclerAdapter2<AccountUsedDetail, BaseViewHolder>(R.layout.item_account_used_detail, list)
{
    override fun convert(helper: BaseViewHolder, item: AccountUsedDetail) {
        // A non-empty consumptionTypeName is shown as is; otherwise the label follows the type,
        // and any type other than IN, OUT or POS is labelled 消费.
        if (!item.consumptionTypeName.isNullOrEmpty()) {
            helper.setText(R.id.tv_name, item.consumptionTypeName)
        } else {
            if (item.type == AccountCostType.IN) {
                helper.setText(R.id.tv_name, "充值")
            } else if (item.type == AccountCostType.OUT) {
                helper.setText(R.id.tv_name, "消费")
            } else if (item.type == AccountCostType.POS) {
                // POS rows are labelled by the sum, so consumeCash 10 plus rechargeCash -10 gives
                // 0, which counts as 充值.
                if (ArithmeticUtils.add(item.consumeCash, item.rechargeCash) >= 0){
                    helper.setText(R.id.tv_name, "充值")
                } else {
                    helper.setText(R.id.tv_name, "消费")
                }
            } else {
                helper.setText(R.id.tv_name, "消费")
            }
        }
        helper.setText(R.id.tv_time, item.serviceTime)
        helper.setText(R.id.tv_store_name, item.formatShopName)
        if (item.type == AccountCostType.IN) {
            helper.setText(R.id.tv_cost,"+" + ArithmeticUtils.formatFixedTwoDecimals(ArithmeticUtils.add(item.consumeCash,item.rechargeCash)))
            helper.setTextColor(R.id.tv_cost, ResourceHelper2.getColor(R.color.colorRed))
        } else if (item.type == AccountCostType.OUT) {
            helper.setText(R.id.tv_cost,"-" + ArithmeticUtils.formatFixedTwoDecimals(ArithmeticUtils.add(item.consumeCash,item.rechargeCash)))
            helper.setTextColor(R.id.tv_cost, ResourceHelper2.getColor(R.color.colorText))
        } else if (item.type == AccountCostType.POS) {
            val cash = ArithmeticUtils.add(item.consumeCash,item.rechargeCash)
            // A negative POS sum gets no prefix, so any minus sign comes from the formatted value,
            // and it is drawn in colorText; a sum of -20 shows no added sign, while 0 or more gets
            // '+' and colorRed.
            if (cash >= 0){
                helper.setText(R.id.tv_cost, "+" + ArithmeticUtils.formatFixedTwoDecimals(cash))
                helper.setTextColor(R.id.tv_cost, ResourceHelper2.getColor(R.color.colorRed))
            } else {
                helper.setText(R.id.tv_cost, ArithmeticUtils.formatFixedTwoDecimals(cash))
                helper.setTextColor(R.id.tv_cost, ResourceHelper2.getColor(R.color.colorText))
            }
        } else {
            helper.setText(R.id.tv_cost, "-" + ArithmeticUtils.formatFixedTwoDecimals(ArithmeticUtils.add(item.consumeCash,item.rechargeCash)))
            helper.setTextColor(R.id.tv_cost, ResourceHelper2.getColor(R.color.colorText))
        }
    }
}
