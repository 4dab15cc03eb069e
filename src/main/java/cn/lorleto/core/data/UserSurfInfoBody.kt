package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The member's surf state; userStatus is sent by name.
 */
@Parcelize
data class UserSurfInfoBody(
    val commonCode: String?,
    val clientNo: String?,
    val storeName: String?,
    val storeAddress: String?,
    @get:JvmName("userStatusValue")
    val userStatus: UserOnlineStatus?
) : Parcelable {
    fun getUserStatus(): UserOnlineStatus? = userStatus
}
