package cn.lorleto.core.trade

/** A meal order of the store commonCode changed (cancelled): the meal order list reloads. */
data class MealOrderEvent(val commonCode: String)
