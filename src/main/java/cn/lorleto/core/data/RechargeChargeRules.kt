package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Reward tiers of a recharge activity, by amount.
 */
@Parcelize
data class RechargeChargeRules(
    val chargeCash30: RechargeChargeRule?,
    val chargeCash50: RechargeChargeRule?,
    val chargeCash100: RechargeChargeRule?,
    val chargeCash200: RechargeChargeRule?,
    val chargeCash210: RechargeChargeRule?,
    val chargeCash500: RechargeChargeRule?
) : Parcelable
