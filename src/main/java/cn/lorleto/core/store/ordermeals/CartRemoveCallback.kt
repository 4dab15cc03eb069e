/*
 * Handles the reply to removing one unit from a cart line. The SKU is updated in the manager, the
 * line's own count drops by one, the cart refreshes, and an empty cart hides its container.
 */
package cn.lorleto.core.store.ordermeals

import android.view.View
import android.widget.RelativeLayout
import cn.lorleto.core.R
import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.data.MealCarGoods

class CartRemoveCallback(private val goods: MealCarGoods, private val activity: OrderMealsActivity) :
    ApiSubscriber2<Any?>(true) {

    override fun onSuccess(data: Any?) {
        MealOrderManager.instance.updateCount(goods.skuCode, 1)
        // The line's count is lowered before the activity is told, so the refreshed row shows the
        // new number.
        goods.selectCount -= 1
        activity.updateCartGoods(goods)
        activity.carGoodsAdapter.notifyDataSetChanged()
        if (MealOrderManager.instance.totalCount() == 0) {
            // goods is empty
            val animation = activity.cartAnimation
            // Without an animation, the container goes away at once.
            if (animation == null) {
                activity.findViewById<RelativeLayout>(R.id.layout_car_container).visibility = View.GONE
            } else {
                activity.findViewById<RelativeLayout>(R.id.layout_car_container).startAnimation(animation)
            }
        }
    }

    override fun onBusinessError(e: Throwable) {
    }
}
