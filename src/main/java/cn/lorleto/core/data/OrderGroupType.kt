package cn.lorleto.core.data

/**
 * Goods group of an order; the codes are those of [GoodsType]. Unknown codes give null.
 */
enum class OrderGroupType(val type: Int) {
    Physical(1),
    Virtual(2),
    Coupon(3);

    companion object {
        fun typeOf(type: Int?): OrderGroupType? = values().firstOrNull { it.type == type }
    }
}
