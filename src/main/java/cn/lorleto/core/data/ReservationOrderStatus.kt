/*
 * Booking states sent as strings; stateOf maps a null or unknown value to Cancel.
 */
package cn.lorleto.core.data

enum class ReservationOrderStatus(val status: String) {
    Processing("0"),
    Waited("1"),
    Completed("2"),
    Cancel("3"),
    OrderFailed("4");

    companion object {
        fun stateOf(status: String?): ReservationOrderStatus = values().firstOrNull { it.status == status } ?: Cancel
    }
}
