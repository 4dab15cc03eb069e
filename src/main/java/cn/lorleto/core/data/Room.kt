package cn.lorleto.core.data

/**
 * A private room of the seat map with its clients.
 */
data class Room(
    val clients: List<Client>?
)
