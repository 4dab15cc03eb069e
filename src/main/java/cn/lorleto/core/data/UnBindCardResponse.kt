/*
 * Result of unbinding a card: the unbind flag and the member's user info.
 */
package cn.lorleto.core.data

data class UnBindCardResponse(
    val unbind: Boolean = false,
    val user: UserInfo?
)
