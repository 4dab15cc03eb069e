package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The member's seat bookings at the scanned store: holdseat is true when there is one, single
 * when there is exactly one (then orderNo and unlockCode are its own).
 */
@Parcelize
data class ReservationInfo(
    val holdseat: Boolean?,
    val single: Boolean?,
    val orderNo: String?,
    val unlockCode: String?
) : Parcelable
