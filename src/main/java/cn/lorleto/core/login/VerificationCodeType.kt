package cn.lorleto.core.login

/**
 * What an SMS code is sent for; sent by name.
 */
enum class VerificationCodeType {
    LOGIN,
    CHANGE_MOBILE
}
