/*
 * Maps the status string to a constant by exact, case-sensitive match; any other string or null
 * gives Unused.
 */
package cn.lorleto.core.data

enum class CouponStatus(val status: String) {
    Unused("UNUSED"),
    Used("USED"),
    Expired("EXPIRED");

    companion object {
        fun stateOf(status: String?): CouponStatus = values().firstOrNull { it.status == status } ?: Unused
    }
}
