/*
 * Maps a tab name to a constant by exact name; an unknown name or null gives Unused.
 */
package cn.lorleto.core.data

enum class CouponTabState {
    Unused,
    Future,
    Used,
    Expired,
    External;

    companion object {
        fun stateOf(name: String?): CouponTabState = values().firstOrNull { it.name == name } ?: Unused
    }
}
