/*
 * On a successful add, it counts one more of the SKU in the order manager and refreshes the cart
 * line. A business error hands the line back to the activity to restore.
 */
package cn.lorleto.core.store.ordermeals

import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.data.MealCarGoods

class CartAddCallback(private val goods: MealCarGoods, private val activity: OrderMealsActivity) :
    ApiSubscriber2<Any?>(true) {

    override fun onSuccess(data: Any?) {
        MealOrderManager.instance.addGoods(goods.skuCode, 1)
        activity.updateCartGoods(goods)
        activity.carGoodsAdapter.notifyDataSetChanged()
    }

    override fun onBusinessError(e: Throwable) {
        activity.restoreCartGoods(goods)
    }
}
