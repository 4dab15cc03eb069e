package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A recharge activity; userType is a [UserType] code, activityContent HTML; chargeRules its reward tiers.
 */
@Parcelize
data class RechargeActivityNewBody(
    val activityName: String?,
    val activityContent: String?,
    val durationTypeString: String?,
    val userType: Int?,
    var selected: Boolean = false,
    val chargeActivityNo: String? = null,
    val chargeRules: RechargeChargeRules? = null
) : Parcelable {
    val useType: UserType
        get() = UserType.typeOf(userType)
}
