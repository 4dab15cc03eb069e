package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.text.DecimalFormat

/**
 * A store in a list. distance is in metres; reservationFlag 1 means seats can be booked,
 * collectedFlag 1 that it is a favourite; showStatus 0 or less hides its detail page.
 */
@Parcelize
data class Store(
    val id: String?,
    val storeName: String?,
    val address: String?,
    val distance: Double?,
    val commonCode: String?,
    val longitude: String?,
    val latitude: String?,
    val reservationFlag: Int?,
    val collectedFlag: Int?,
    val closeTip: String?,
    val showStatus: Int?,
    val storeCategory: String? = null,
    val openTime: String? = null,
    val storeTel: String? = null
) : Parcelable {

    val isCollected: Boolean
        get() = collectedFlag == 1

    val isSupportReservation: Boolean
        get() = reservationFlag == 1

    val closeTipText: String
        get() = if (closeTip.isNullOrEmpty()) "暂不支持订座" else closeTip

    /** The distance as "800m" or "1.2km"; empty when unknown. */
    val distanceText: String
        get() {
            val metres = distance ?: return ""
            return if (metres < 1000) "${metres.toInt()}m" else DecimalFormat("0.0").format(metres / 1000) + "km"
        }

    fun needShow(): Boolean = (showStatus ?: 1) > 0
}
