package cn.lorleto.core.data

/**
 * Kind of a seat-map element, read from the prefix of its element code (for example "SEAT-12").
 */
enum class SeatElementType(val code: String, val des: String) {
    Seat("SEAT", "座位"),
    PrivateRoom("ROOM", "包间"),
    BoardGamesRoom("BOARD", "桌游房"),
    CarRoom("CAR", "赛车房"),
    NoOpenArea("CLOSED", "暂未开放"),
    Other("", "");

    companion object {
        fun typeOf(elementCode: String?): SeatElementType =
            values().firstOrNull { it.code.isNotEmpty() && elementCode?.startsWith(it.code) == true } ?: Other

        fun getTypeDes(elementCode: String?): String = typeOf(elementCode).des
    }
}
