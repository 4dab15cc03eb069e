package cn.lorleto.core.common.network

/**
 * The server's envelope: { code, message, data }.
 */
class ResponseResult<T>(val code: Int?, val message: String?, val data: T?) {
    companion object {
        const val CODE_SUCCESS = 200
        const val CODE_ACCEPTABLE = 201

        fun isSuccessCode(code: Int): Boolean = code == CODE_SUCCESS

        /** A success-like answer: its data is used as on success. */
        fun isAcceptableCode(code: Int): Boolean = code == CODE_ACCEPTABLE
    }
}
