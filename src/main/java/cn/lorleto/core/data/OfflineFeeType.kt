package cn.lorleto.core.data

/**
 * Fee line of a surf bill. Unknown codes give null, so they count in no total.
 */
enum class OfflineFeeType(val type: Int) {
    Normal(1),
    AllNight(2),
    Goods(3),
    Service(4);

    companion object {
        fun stateOf(type: Int?): OfflineFeeType? = values().firstOrNull { it.type == type }
    }
}
