/*
 * Maps a client status code to a constant; a code outside 0 to 5, or null, gives Disable.
 */
package cn.lorleto.core.data

enum class ClientStatus(val status: Int) {
    Idle(0),
    Online(1),
    BookSeat(2),
    Limited(3),
    Disable(4),
    Selected(5);

    companion object {
        fun stateOf(status: Int?): ClientStatus = values().firstOrNull { it.status == status } ?: Disable
    }
}
