package cn.lorleto.core.data

/**
 * One recharge amount; money 0 is the free-amount row. activity holds the reward tiers when
 * useActivity, rewardName the coupon when useTicket.
 */
data class RechargeItemNew(
    val money: Int = 0,
    val useActivity: Boolean = false,
    val useTicket: Boolean = false,
    val rewardName: String?,
    val activity: RechargeMoneyActivity?
)
