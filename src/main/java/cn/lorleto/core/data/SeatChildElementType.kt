package cn.lorleto.core.data

/**
 * Child marks of a room; their codes stay clear of the border types 1 to 99.
 */
enum class SeatChildElementType(val type: Int) {
    NoSmoking(100),
    PrivateRomTitle(101)
}
