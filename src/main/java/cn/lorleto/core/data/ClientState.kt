/*
 * Maps a client state code to a constant; an unknown or null code gives Busy.
 */
package cn.lorleto.core.data

enum class ClientState(val state: Int) {
    Idle(0),
    Busy(1),
    Selected(2),
    Division(3);

    companion object {
        fun stateOf(state: Int?): ClientState = values().firstOrNull { it.state == state } ?: Busy
    }
}
