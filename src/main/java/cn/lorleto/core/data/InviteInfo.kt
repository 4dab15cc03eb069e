package cn.lorleto.core.data

/**
 * Totals of the member's invite rewards: cash earned and number of rewards.
 */
data class InviteInfo(
    val totalAwardAmountCash: Int = 0,
    val totalAwardNum: Int = 0
)
