package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The client (seat PC) a QR code belongs to.
 */
@Parcelize
data class ClientBaseInfo(
    val commonCode: String?,
    val clientNo: String?,
    val clientIp: String?,
    val storeName: String?,
    val seatArea: String?,
    val showClientNum: String?
) : Parcelable
