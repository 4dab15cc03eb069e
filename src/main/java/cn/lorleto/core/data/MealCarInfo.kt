package cn.lorleto.core.data

import java.math.BigDecimal

/**
 * The member's meal cart: its lines, the total price in cents and the number of goods.
 */
data class MealCarInfo(
    val cartInfos: List<MealCarGoods>?,
    val totalPrice: Int?,
    val totalAmount: Int = 0
) {
    val totalPriceValue: BigDecimal
        get() = BigDecimal(totalPrice ?: 0).divide(BigDecimal(100))
}
