package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A meal order of the older order service. orderStatus is an [OrderMealOrderStatus] code,
 * paymentType "zl_zfb", "zl_wx" or "card_sale"; prices are in yuan.
 */
@Parcelize
data class OrderMealOrder(
    val sn: String?,
    val commonCode: String?,
    val shopName: String?,
    val shopAdd: String?,
    val shopPhone: String?,
    val orderStatus: Int?,
    val paymentType: String?,
    val orderPrice: Double?,
    val discountPrice: Double?,
    val createTime: String?,
    val remark: String?,
    val takeCode: String?,
    val productList: List<MealOrderGoods>?
) : Parcelable {
    val status: OrderMealOrderStatus
        get() = OrderMealOrderStatus.stateOf(orderStatus)
}
