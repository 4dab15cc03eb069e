/*
 * Store page function codes; stateOf maps a null or unknown code to Recharge.
 */
package cn.lorleto.core.data

enum class StoreFunctionType(val type: Int) {
    BookSeat(1),
    Recharge(2),
    ScanCode(3),
    OrderMeal(4);

    companion object {
        fun stateOf(type: Int?): StoreFunctionType = values().firstOrNull { it.type == type } ?: Recharge
    }
}
