package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The member's session on a client; online is true while logged in there.
 */
@Parcelize
data class OnlineInfo(
    val commonCode: String?,
    val clientNo: String?,
    val clientIp: String?,
    val online: Boolean?,
    val onlineCashText: String?
) : Parcelable
