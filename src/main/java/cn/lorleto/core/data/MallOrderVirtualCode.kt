package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A ticket code of a virtual goods line; status 0 is not yet used, orderStatus an
 * [OrderMallOrderStatus] code copied from the order.
 */
@Parcelize
data class MallOrderVirtualCode(
    val ticketCode: String = "",
    val expiredDate: String?,
    val status: Int?,
    val used: Boolean = false,
    var orderStatus: Int?
) : Parcelable
