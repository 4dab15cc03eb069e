/*
 * Shows each cart item's name, spec and unit price, and hands the item together with the listener
 * to the row's AddMealCarGoodsWidget, so that widget's actions refer to this row's MealCarGoods.
 */
package cn.lorleto.core.store.ordermeals.adapter

import cn.lorleto.core.R
import cn.lorleto.core.common.util.ArithmeticUtils
import cn.lorleto.core.data.MealCarGoods
import cn.lorleto.core.store.ordermeals.widget.AddMealCarGoodsWidget
import com.app.uicomponent.recycleview.BaseRecyclerAdapter2
import com.app.uicomponent.recycleview.BaseViewHolder
import com.app.uicomponent.util.ResourceHelper2
import listener.MealCarListener

/**
 * describe:购物车商品名称
 */
class MealCarGoodsAdapter(data: List<MealCarGoods>?,private var onAddClick:MealCarListener) : BaseRecyclerAdapter2<MealCarGoods, BaseViewHolder>(R.layout.item_meal_car, data) {
    override fun convert(helper: BaseViewHolder, item: MealCarGoods) {
        helper.setText(R.id.tv_car_goods_name,item.goodsName)
        helper.setText(R.id.tv_car_goods_spec,item.goodsSpec)
        // Unit price only, not multiplied by selectCount; the line total is computed in
        // MealCarOrderAdapter.
        val goodsAmount =  ArithmeticUtils.formatTwoDecimals(item.goodsPrice)
        helper.setText(R.id.tv_car_goods_price,ResourceHelper2.getFormattedString(R.string.format_pay_money,goodsAmount))
        val widget = helper.getView(R.id.car_meal_add_widget) as AddMealCarGoodsWidget
        // Runs on every bind, so a recycled widget is rebound to the current item.
        widget.bind(onAddClick,item)
    }

}
