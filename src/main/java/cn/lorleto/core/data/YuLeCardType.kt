package cn.lorleto.core.data

/**
 * YuLe card level; type is the card type code.
 */
enum class YuLeCardType(val type: Int) {
    GOLD(2012),
    PLATINUM(2013),
    DIAMOND(2014),
    UNKNOWN(-1);

    companion object {
        fun valueOf(type: Int): YuLeCardType = values().firstOrNull { it.type == type } ?: UNKNOWN
    }
}
