package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A purchase notice shown on a goods page.
 */
@Parcelize
data class MallGoodsDescription(
    val title: String?,
    val content: String?
) : Parcelable
