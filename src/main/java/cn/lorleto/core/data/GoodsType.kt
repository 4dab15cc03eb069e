/*
 * Maps a goods type code to a constant; an unknown or null code gives Physical.
 */
package cn.lorleto.core.data

enum class GoodsType(val type: Int) {
    Physical(1),
    Virtual(2),
    Coupon(3);

    companion object {
        fun typeOf(type: Int?): GoodsType = values().firstOrNull { it.type == type } ?: Physical
    }
}
