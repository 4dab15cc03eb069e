package cn.lorleto.core.data

/**
 * A store's seat map: its seat areas.
 */
data class StoreGraphSeat(val areas: List<SeatGraphArea>?)
