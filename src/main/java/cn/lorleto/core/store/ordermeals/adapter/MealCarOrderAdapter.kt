/*
 * Lists cart goods on the order screen with name, spec, quantity and a line total derived from
 * unit price and selectCount.
 */
package cn.lorleto.core.store.ordermeals.adapter

import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.data.MealCarGoods
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

class MealCarOrderAdapter(data: List<MealCarGoods>) :
    BaseRecyclerAdapter2<MealCarGoods, BaseViewHolder>(R.layout.item_meal_order_good, data) {
    override fun convert(helper: BaseViewHolder, item: MealCarGoods) {
        helper.setText(R.id.txv_order_goods_name,item.goodsName)
        helper.setText(R.id.txv_order_goods_spec,item.goodsSpec)
        helper.setText(R.id.txv_order_goods_num,ResourceHelper2.getFormattedString(R.string.meal_order_item_good_num,"${item.selectCount}"))
        // Line total is goodsPrice × selectCount via ArithmeticUtils.multiply, e.g. 12.5 × 3 gives
        // 37.5 before formatTwoDecimals; a count of zero gives zero.
        val goodsAmount = ArithmeticUtils.multiply(item.goodsPrice,item.selectCount.toDouble())
        helper.setText(R.id.txv_order_goods_spice,ResourceHelper2.getFormattedString(R.string.format_pay_money, ArithmeticUtils.formatTwoDecimals(goodsAmount)))
    }

}
