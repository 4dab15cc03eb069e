package cn.lorleto.core.data

/**
 * Row type of a check-out cost table. Its codes are those of OfflineFeeType and
 * OfflineDiscountType.
 */
enum class OfflineCostType(val type: Int) {
    Normal(1),
    AllNight(2),
    Goods(3),
    YuLeCardFree(11),
    Birthday(12),
    Time(13);

    companion object {
        fun stateOf(type: Int?): OfflineCostType = values().firstOrNull { it.type == type } ?: Normal
    }
}
