package cn.lorleto.core.store.ordermeals

import cn.lorleto.core.common.network.ApiSubscriber2
import cn.lorleto.core.data.MealCarInfo
import java.math.BigDecimal

class CartInfoCallback(private val activity: OrderMealsActivity) :
    ApiSubscriber2<MealCarInfo>(false) {
    override fun onSuccess(data: MealCarInfo?) {
        // Null data or no cart lines clears the list and zeroes the totals, and the manager is
        // cleared.
        if (data?.cartInfos.isNullOrEmpty()) {
            // car is empty
            MealOrderManager.instance.clear()
            activity.carGoodsAdapter.setData(null)
            activity.updateTotal(BigDecimal.ZERO, 0)
            return
        }

        // The manager is rebuilt from the server lines, so local counts mirror the response.
        MealOrderManager.instance.clear()
        data?.cartInfos?.apply {
            forEach {
                MealOrderManager.instance.addGoods(it.skuCode, it.selectCount)
            }
            activity.carGoodsAdapter.setData(this)
            activity.updateTotal(data.totalPriceValue, data.totalAmount)
        }
    }
}
