package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A recharge offer for one amount. isMemberDays marks a member-day offer, isMemberDay whether
 * today is such a day.
 */
@Parcelize
data class RechargeActivityBody(
    val chargeActivityNo: String?,
    val rechargeValue: Double?,
    val isMemberDays: Boolean = false,
    val isMemberDay: Boolean = false,
    var selected: Boolean = false
) : Parcelable
