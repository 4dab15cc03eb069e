package cn.lorleto.core.data

/**
 * A mark drawn on a room of the seat map: a border bar (its border type) or a
 * [SeatChildElementType], placed in map pixels.
 */
data class GraphChildElement(
    val type: Int,
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    val displayName: String? = null
)
