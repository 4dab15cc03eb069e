package cn.lorleto.core.data

/**
 * One kind of the member's invited friends, and the totals of all of them.
 */
data class InviteReward(
    val inviterecordList: List<InviteRecord>?,
    val inviteInfo: InviteInfo?
)
