package cn.lorleto.core.data

/**
 * Charging system of a store; Second is the new one.
 */
enum class ChargeSystemType(val type: Int) {
    First(1),
    Second(2);

    companion object {
        fun typeOf(type: Int?): ChargeSystemType = values().firstOrNull { it.type == type } ?: First
    }
}
