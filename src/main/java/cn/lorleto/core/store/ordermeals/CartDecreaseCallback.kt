/*
 * Handles the reply to lowering a cart line. On success it updates the SKU in the order manager
 * and refreshes the cart; a business error asks the activity to restore the line.
 */
package cn.lorleto.core.store.ordermeals

import android.view.View
import android.widget.RelativeLayout
import cn.lorleto.core.R
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.data.MealCarGoods

class CartDecreaseCallback(private val goods: MealCarGoods, private val activity: OrderMealsActivity) :
    ApiSubscriber2<Any?>(true) {

    override fun onSuccess(data: Any?) {
        MealOrderManager.instance.updateCount(goods.skuCode, 1)
        activity.updateCartGoods(goods)
        activity.carGoodsAdapter.notifyDataSetChanged()
        // Once the manager counts zero goods, the cart container is hidden: by animation when the
        // activity has one, otherwise at once.
        if (MealOrderManager.instance.totalCount() == 0) {
            // goods is empty
            val animation = activity.cartAnimation
            if (animation == null) {
                activity.findViewById<RelativeLayout>(R.id.layout_car_container).visibility = View.GONE
            } else {
                activity.findViewById<RelativeLayout>(R.id.layout_car_container).startAnimation(animation)
            }
        }
    }

    override fun onBusinessError(e: Throwable) {
        activity.restoreDecreasedGoods(goods)
    }
}
