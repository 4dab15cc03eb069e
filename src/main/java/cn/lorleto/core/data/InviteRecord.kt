package cn.lorleto.core.data

import java.text.DecimalFormat

/**
 * One invited friend; status is a [RewardState] code.
 */
data class InviteRecord(
    val inviteeId: String?,
    val userName: String?,
    val userIcon: String?,
    val completeDate: String?,
    val status: Int?,
    val rewardAmount: Double?
) {
    val formatRewardAmount: String
        get() = DecimalFormat("0.00").format(rewardAmount ?: 0.0)
}
