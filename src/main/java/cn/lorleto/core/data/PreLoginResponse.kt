package cn.lorleto.core.data

/**
 * preLogin is the auth string handed to the Alipay sign-in.
 */
data class PreLoginResponse(
    val preLogin: String?
)
