package cn.lorleto.core.data

data class InviteReward(
    val inviterecordList: List<InviteRecord>?
)
