package cn.lorleto.core.data.event

/**
 * Posted on EventBus to log the member out; tokenInvalid is true when the server refused the
 * session rather than the member asking to leave.
 */
data class LogoutEvent(val tokenInvalid: Boolean = false)
