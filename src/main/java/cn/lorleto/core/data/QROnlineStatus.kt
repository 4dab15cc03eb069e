package cn.lorleto.core.data

/**
 * State of a scanned client: INVALID code, OFFLINE client waiting to be started, IDLE client on
 * and free, or the member online on it (33 logged in, 35 locked).
 */
enum class QROnlineStatus(val status: Int) {
    INVALID(0),
    OFFLINE(31),
    IDLE(32),
    ONLINE_33(33),
    ONLINE_35(35);

    companion object {
        fun stateOf(status: Int?): QROnlineStatus = values().firstOrNull { it.status == status } ?: INVALID
    }
}
