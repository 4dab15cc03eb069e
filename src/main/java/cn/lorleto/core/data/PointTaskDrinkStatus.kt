package cn.lorleto.core.data

/**
 * One step marker of a drink task; done is true for steps already reached.
 */
data class PointTaskDrinkStatus(val done: Boolean)
