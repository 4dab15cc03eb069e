package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A meal order just created, with its total in yuan.
 */
@Parcelize
data class MealOrderResult(
    val orderNo: String?,
    val orderTotalAmount: Double?
) : Parcelable {
    val resultOrderNo: String
        get() = orderNo ?: ""
}
