package cn.lorleto.core.common.consts

object AppConstants {
    /**
     * A code that the app keeps while it is open; the splash screen resets it on every start.
     */
    @JvmField
    var pendingCode = 0
}
