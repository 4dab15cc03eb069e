/*
 * Maps an order gift code to an enum value, and a null or unknown code gives NONE.
 */
package cn.lorleto.core.data

enum class OrderGift(val type: Int) {
    NONE(0),
    COUPON(1),
    POINT(2);

    companion object {
        fun typeOf(type: Int?): OrderGift = values().firstOrNull { it.type == type } ?: NONE
    }
}
