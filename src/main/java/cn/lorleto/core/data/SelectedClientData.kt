package cn.lorleto.core.data

/**
 * The clients picked in one room of the seat map.
 */
data class SelectedClientData(
    val roomName: String,
    val clients: MutableList<Client>
)
