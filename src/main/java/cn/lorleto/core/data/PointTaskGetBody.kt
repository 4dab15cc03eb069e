package cn.lorleto.core.data

/**
 * A task reward taken: the points it gave.
 */
data class PointTaskGetBody(
    val point: Int?
)
