package cn.lorleto.core.data

/**
 * Charging of a seat order: not yet charging, charging, or free.
 */
enum class OrderPayStatus(val type: Int) {
    ChargeBefore(1),
    Charging(2),
    Free(3);

    companion object {
        fun typeOf(type: Int?): OrderPayStatus = values().firstOrNull { it.type == type } ?: ChargeBefore
    }
}
