/*
 * Binds placed-order goods into the same item_meal_order_good row layout that MealCarOrderAdapter
 * uses, filling name, spec, quantity and total.
 */
package cn.lorleto.core.store.ordermeals.adapter

import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.data.MealOrderGoods
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2

/**
 * describe:点餐的商品列表
 */
class MealOrderGoodsAdapter(data: List<MealOrderGoods>) : BaseRecyclerAdapter2<MealOrderGoods, BaseViewHolder>(R.layout.item_meal_order_good,data){
    override fun convert(helper: BaseViewHolder, item: MealOrderGoods) {
        helper.setText(R.id.txv_order_goods_name,item.orderGoodsName)
        helper.setText(R.id.txv_order_goods_spec,item.orderGoodsSpec)
        helper.setText(R.id.txv_order_goods_num,ResourceHelper2.getFormattedString(R.string.meal_order_item_good_num,"${item.selectCount}"))
        // The total comes ready-made from goodsTotalAmount; unlike MealCarOrderAdapter, no price ×
        // count multiplication happens here.
        helper.setText(R.id.txv_order_goods_spice,ResourceHelper2.getFormattedString(R.string.format_pay_money,ArithmeticUtils.formatTwoDecimals(item.goodsTotalAmount)))
    }

}
