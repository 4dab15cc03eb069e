package cn.lorleto.core.data

/**
 * Discount line of a surf bill: YuLe card free hours, birthday free hours, a duration card or
 * the all-night half-price coupon. Unknown codes give null.
 */
enum class OfflineDiscountType(val type: Int) {
    YuLeCardFree(11),
    Birthday(12),
    Time(13),
    NightHalf(14);

    companion object {
        fun stateOf(type: Int?): OfflineDiscountType? = values().firstOrNull { it.type == type }
    }
}
