package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A picture of the goods detail page.
 */
@Parcelize
data class MallGoodsDetailPic(
    val url: String?
) : Parcelable
