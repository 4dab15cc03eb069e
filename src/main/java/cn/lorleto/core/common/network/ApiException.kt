package cn.lorleto.core.common.network

/**
 * An answer of the server whose code is not a plain success.
 */
class ApiException(val code: Int?, private val msg: String?) : Exception(msg) {

    fun getMsg(): String? = msg

    /** A success whose data was empty. */
    fun isSuccess(): Boolean = code == ResponseResult.CODE_SUCCESS || code == ResponseResult.CODE_ACCEPTABLE

    /** The token is missing, expired or the account is gone: the app logs out. */
    fun isAccountException(): Boolean = code == CODE_ACCOUNT_EXCEPTION

    fun isReservationChoseFailed(): Boolean = code == CODE_RESERVATION_CHOSE_FAILED

    fun isCheckBalanceFailed(): Boolean = code == CODE_CHECK_BALANCE_FAILED

    fun isCheckBalanceZeroFailed(): Boolean = code == CODE_CHECK_BALANCE_ZERO

    fun isGenerateOrderFailed(): Boolean = code == CODE_GENERATE_ORDER_FAILED

    companion object {
        const val CODE_ACCOUNT_EXCEPTION = 401
        const val CODE_RESERVATION_CHOSE_FAILED = 4001
        const val CODE_CHECK_BALANCE_FAILED = 4002
        const val CODE_CHECK_BALANCE_ZERO = 4003
        const val CODE_GENERATE_ORDER_FAILED = 4004
    }
}
