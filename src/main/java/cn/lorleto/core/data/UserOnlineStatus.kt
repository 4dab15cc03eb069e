package cn.lorleto.core.data

/**
 * Surf state sent by name: card open but not on a seat, online, their new-billing forms, or
 * check-out closed by the store.
 */
enum class UserOnlineStatus {
    OpenCard,
    Online,
    OpenCardNew,
    OnlineNew,
    CloseOffline
}
