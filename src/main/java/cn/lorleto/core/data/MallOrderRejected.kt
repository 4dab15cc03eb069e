/*
 * Models a mall after-sales application, serialized by the Parcelize plugin, and turns its raw
 * status and apply-type codes into enum values through computed properties; a null or unknown
 * status becomes OrderMallRefuseStatus.APPLY.
 */
package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A mall after-sales application. applyType is an [OrderMallRejectedType] code and status an
 * [OrderMallRefuseStatus] code.
 */
@Parcelize
data class MallOrderRejected(
    val id: Int,
    val orderId: Int?,
    val orderSn: String?,
    val applyType: Int?,
    val status: Int?,
    val reason: String?,
    val rejectedCreateTime: String?,
    val successTime: String?,
    val orderPrice: Double?,
    val orderActualReturn: Double?,
    val orderUserScore: Int = 0,
    val returnCount: Int?,
    val deliverySn: String?,
    val orderSupplierName: String?,
    val orderSupplierPhoneNum: String?,
    val orderSupplierAddress: String?,
    val exchangeDeliveryOverTime: String?,
    val exchangeConfirmOverTime: String?,
    val preApplyItem: MutableList<MallRejectedGoods>?
) : Parcelable {
    val refuseStatus: OrderMallRefuseStatus
        get() = OrderMallRefuseStatus.stateOf(status)

    val rejectedType: OrderMallRejectedType
        get() = OrderMallRejectedType.typeOf(applyType)

    /**
     * The text comes from the enum that rejectedType resolves.
     */
    val rejectedTypeString: String
        get() = rejectedType.typeDesc

    /**
     * True only when the actual return amount is above zero, with null read as 0.0.
     */
    val isNeedReturnAmount: Boolean
        get() = (orderActualReturn ?: 0.0) > 0.0
}
