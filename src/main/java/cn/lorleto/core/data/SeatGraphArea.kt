package cn.lorleto.core.data

/**
 * One seat area of a store's map. Its seats are graph elements placed on a grid of columns (pointX,
 * pointY their cell), or, in an area of rooms, the rooms with their clients. areaType tells how the
 * area is drawn: a hall with aisles, dark rows of gaming seats, big-screen seats, rooms, or a plain list.
 */
data class SeatGraphArea(
    val areaName: String,
    val areaType: Int,
    val columns: Int,
    val elements: List<GraphElement>?,
    val rooms: List<Room>?
) {
    /** Every client of the area: its seats' and its rooms'. */
    val clients: List<Client>
        get() = elements.orEmpty().mapNotNull { it.clientInfo } + rooms.orEmpty().flatMap { it.clients.orEmpty() }
}
