/*
 * Unwraps a ResponseResult to its data in an RxJava chain, throwing ApiException with the
 * response's code and message when the code fails or the data is null.
 */
package cn.lorleto.core.common.network

import io.reactivex.functions.Function

/**
 * 自定义的转换器；用来判断是否失败
 **/
class ResponseUnwrapper<T> : Function<ResponseResult<T>, T> {
    @Throws(Exception::class)
    override fun apply(response: ResponseResult<T>): T? {
        if (ResponseResult.isSuccessCode(response.code!!) || ResponseResult.isAcceptableCode(response.code!!)) {
            return if (response.data == null) {
                throw ApiException(response.code, response.message)
            } else response.data;
        }
        throw ApiException(response.code, response.message)
    }
}
