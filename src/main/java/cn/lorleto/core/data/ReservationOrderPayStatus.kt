/*
 * Seat order charging codes sent as strings; typeOf maps a null or unknown value to ChargeBefore.
 */
package cn.lorleto.core.data

enum class ReservationOrderPayStatus(val status: String) {
    ChargeBefore("1"),
    Charging("2"),
    Free("3");

    companion object {
        fun typeOf(status: String?): ReservationOrderPayStatus = values().firstOrNull { it.status == status } ?: ChargeBefore
    }
}
