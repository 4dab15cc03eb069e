package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Reward of one recharge amount: a coupon worth ticketValue when isTicket, else giveCash.
 */
@Parcelize
data class RechargeChargeRule(
    val cash: Int = 0,
    val isTicket: Boolean = false,
    val ticketValue: Int = 0,
    val giveCash: Int = 0
) : Parcelable
