package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Result of leaving a client: the amount paid and the service charge, in yuan.
 */
@Parcelize
data class OfflineSuccess(
    val payAmount: Double?,
    val pmsCharge: Double?
) : Parcelable {
    val amountPay: Double
        get() = payAmount ?: 0.0

    val amountService: Double
        get() = pmsCharge ?: 0.0
}
