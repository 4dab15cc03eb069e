package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Where a point task is shown.
 */
@Parcelize
data class PointTaskShow(
    val showInRecommend: Boolean?
) : Parcelable
