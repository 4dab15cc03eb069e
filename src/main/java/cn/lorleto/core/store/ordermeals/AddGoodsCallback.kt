/*
 * Handles the reply to an add-goods request: it records the SKU and count in the shared order
 * manager, then sets each returned cart line to that count, recomputes its total and refreshes it
 * in the activity.
 */
package cn.lorleto.core.store.ordermeals

import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.data.MealCarGoods

class AddGoodsCallback(
    private val skuCode: String,
    private val count: Int,
    private val activity: OrderMealsActivity
) :
    ApiSubscriber2<MutableList<MealCarGoods>>(true) {

    override fun onSuccess(data: MutableList<MealCarGoods>?) {
        // A null or empty reply changes nothing.
        if (data == null || data.isEmpty()) {
            return
        }
        MealOrderManager.instance.addGoods(
            skuCode, count
        )
        data.forEach {
            it.selectCount = count
            it.updateGoodsTotalPrice()
            activity.refreshCartItem(it, true)
            activity.carGoodsAdapter.notifyDataSetChanged()
        }
    }
}
