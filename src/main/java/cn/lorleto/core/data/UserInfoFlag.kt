/*
 * Holds per-member flags; its helpers count a flag as on only when exactly true, so null reads as
 * off, and the birthday flag can be reset locally.
 */
package cn.lorleto.core.data

/**
 * Per-member switches and settings.
 */
data class UserInfoFlag(
    private var modifyBirthday: Boolean?,
    val limitBuyNewMemberCard: Boolean?,
    val isStarNewMemberCardType: Boolean?,
    val disableNewSeatVersion: Boolean?,
    val userUid: String?,
    val wechatProId: String?,
    val messageGameCloseDomains: String?
) {
    fun canModifyBirthday(): Boolean = modifyBirthday == true

    fun setCanModifyBirthday(canModify: Boolean) {
        modifyBirthday = canModify
    }

    fun hadLimitBuyNewMemberCard(): Boolean = limitBuyNewMemberCard == true
}
