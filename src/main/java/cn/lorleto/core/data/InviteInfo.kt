package cn.lorleto.core.data

/**
 * Totals of the member's invites: the cash rewarded, and the friends who have not finished yet.
 */
data class InviteInfo(
    val totalAwardAmountCash: Int = 0,
    val totalAwardNum: Int = 0
)
