/*
 * The activity of a recharge amount, carrying only its reward tiers.
 */
package cn.lorleto.core.data

data class RechargeMoneyActivity(
    val chargeRules: RechargeChargeRules?
)
