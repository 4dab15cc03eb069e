package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A member card purchase; cardType "2021001" is the new star member card.
 */
@Parcelize
data class MemberCardOrder(
    val orderNo: String?,
    val cardOrderNo: String?,
    val cardType: String?,
    val beginDate: String?,
    val expiredDate: String?,
    val buyChannel: String?,
    val systemType: Int?
) : Parcelable {
    fun isNewMemberCardType(): Boolean = cardType == "2021001"
}
