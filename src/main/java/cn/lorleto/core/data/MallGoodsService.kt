package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A service promise shown on a goods page.
 */
@Parcelize
data class MallGoodsService(
    val title: String?,
    val content: String?
) : Parcelable
