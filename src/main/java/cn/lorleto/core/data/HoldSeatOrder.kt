/*
 * A seat booking, parceled by kotlinx.parcelize from its constructor fields only. orderStatus and
 * isNewSystemType decode the raw status and systemType codes on every read and fall back the way
 * those enums do.
 */
package cn.lorleto.core.data

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A seat booking of the member; the fields are those of [HoldSeatResult], status a
 * [HoldSeatOrderStatus] code.
 */
@Parcelize
data class HoldSeatOrder(
    val allFee: Double?,
    val beginTime: Long?,
    val clientNos: List<String>?,
    val commonCode: String?,
    val endTime: Long?,
    val mobile: String?,
    val orderNo: String?,
    val status: Int?,
    val storeAddress: String?,
    val storeName: String?,
    val unlockCode: String?,
    val clientType: Int?,
    val systemType: Int?,
    val paymentStatus: Int?,
    val chargingMode: Int?,
    val orderGift: Int?,
    val feeDetailBody: List<SeatOrderFeeDetail>?,
    val totalFee: Int?,
    val storeLat: String?,
    val storeLng: String?
) : Parcelable {
    /**
     * A null or unknown status reads as Closed.
     */
    val orderStatus: HoldSeatOrderStatus
        get() = HoldSeatOrderStatus.stateOf(status)

    /**
     * True only for systemType 2; null or any other code counts as First.
     */
    fun isNewSystemType(): Boolean = ChargeSystemType.typeOf(systemType) == ChargeSystemType.Second
}
