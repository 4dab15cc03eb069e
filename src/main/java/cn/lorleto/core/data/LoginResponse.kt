package cn.lorleto.core.data

import cn.lorleto.core.login.LoginState

/**
 * Result of a sign-in. loginState says where the member goes next and is sent by name; a
 * missing state counts as HOME.
 */
data class LoginResponse(
    var token: String?,
    var user: UserInfo?,
    val currentMobile: String?,
    val existingMobile: String?,
    @get:JvmName("loginStateValue")
    val loginState: LoginState?
) {
    fun getLoginState(): LoginState = loginState ?: LoginState.HOME
}
