/*
 * Parcelable holder for a status code, verification type and password flag, with optional client,
 * reservation and online details; one derived property classifies systemType.
 */
package cn.lorleto.core.data

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class OnlineCodeInfo(
    /*用户数据*/
    val baseInfo: ClientBaseInfo?,

    val statusCode: Int,

    /*新系统标志*/
    val systemType: Int? = 2,

    /*是否需要输入密码*/
    val needTypePwd: Boolean,

    val verifyType: Int,

    /*预约信息*/
    val reservationInfo: ReservationInfo?,

    val onlineInfo: OnlineInfo?,
) : Parcelable {
    /**
     * Recomputed on every read: true only when ChargeSystemType.typeOf maps systemType, which
     * defaults to 2 and may be null, to Second.
     */
    val isNewSystemType
        get() = ChargeSystemType.typeOf(systemType) == ChargeSystemType.Second
}
