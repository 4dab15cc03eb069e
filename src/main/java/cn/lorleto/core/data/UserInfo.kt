package cn.lorleto.core.data

/**
 * The signed-in member. sex is 1 for male and 0 for female.
 */
data class UserInfo(
    val userId: String?,
    var mobile: String?,
    val nickname: String?,
    val sex: Int?,
    val avatar: String?,
    val birthday: String?,
    val city: String?,
    val realName: String?,
    val memberCardNo: String?,
    val isBindCard: Boolean?,
    val isValidMemberCard: Boolean?,
    val aliInfo: AliInfo?,
    val aliRpRecord: AliRpRecord?,
    val weChatInfo: WeChatInfo?
)
