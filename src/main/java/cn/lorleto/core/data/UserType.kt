package cn.lorleto.core.data

/**
 * Who a recharge activity is for: everyone, common members or YuLe card members.
 */
enum class UserType(val type: Int) {
    ALL(0),
    COMMON(1),
    YULECARD(2);

    companion object {
        fun typeOf(type: Int?): UserType = values().firstOrNull { it.type == type } ?: ALL
    }
}
