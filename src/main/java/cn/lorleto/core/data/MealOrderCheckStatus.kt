package cn.lorleto.core.data

/**
 * Pay check of a meal order; orderStatus is a [MealOrderStatus] code.
 */
data class MealOrderCheckStatus(
    val orderStatus: Int?
) {
    val mealOrderStatus: MealOrderStatus
        get() = MealOrderStatus.stateOf(orderStatus)
}
