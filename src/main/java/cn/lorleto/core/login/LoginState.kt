package cn.lorleto.core.login

/**
 * Where a sign-in or card binding leads next; the server sends it by name in LoginResponse.loginState.
 */
enum class LoginState {
    /** Signed in with a bound card: go home. */
    HOME,
    /** The mobile has a member card at the café: confirm it with the ID card. */
    CONFIRM_CARD,
    /** Signed in without a bound card: bind one. */
    BIND_CARD,
    /** No card for this ID card yet: open one with a face check. */
    OPEN_CARD,
    /** The ID card is bound to another mobile: confirm moving it to this one. */
    CONFIRM_UPDATE_BIND,
    /** Under 18. */
    NOT_ADULT,
    /** The Alipay account has no real-name certification. */
    ALI_NOT_CERTIFIED,
    /** The Alipay account must be authorized first. */
    ALI_AUTH_BIND,
    /** The real-person check did not pass. */
    ALI_RP_UNPASS
}
