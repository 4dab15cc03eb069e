package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A coupon usable on a recharge from minMoney; rechargeReward is the amount it adds.
 */
@Parcelize
data class RechargeCouponBody(
    val ticketName: String?,
    val rechargeReward: Int = 0,
    val minValue: String?,
    val validDate: String?,
    val condition: String?,
    var isSelected: Boolean = false,
    val code: String? = null,
    val minMoney: Int = 0
) : Parcelable
