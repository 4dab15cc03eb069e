package cn.lorleto.core.login

/**
 * A third-party sign-in; type is what the server's pre-login takes.
 */
enum class LoginType(val type: String) {
    ALI("ALI")
}
