package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.math.BigDecimal

/**
 * Progress of a point task. progressType "2" counts whole steps; other types use the decimal
 * counts.
 */
@Parcelize
data class PointTaskProgress(
    val progressType: String?,
    val progressString: String?,
    val progressCurrentCount: Int?,
    val progressTargetCount: Int?,
    val progressCurrentCountDouble: BigDecimal?,
    val progressTargetCountDouble: BigDecimal?
) : Parcelable
