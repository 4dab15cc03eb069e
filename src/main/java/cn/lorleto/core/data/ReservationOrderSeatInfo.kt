/*
 * One booked seat, made Parcelable by hand. The status text comes from the server when present,
 * else from the [OrderSeatStatus] code, and the fee text is formatted to two decimals.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable
import java.text.DecimalFormat

/**
 * One seat of a booking. seatStatus is an [OrderSeatStatus] code, seatFee the seat's fee in
 * yuan and clientSeatTips its time text.
 */
data class ReservationOrderSeatInfo(
    val clientNo: String,
    val seatStatus: Int?,
    val seatStatusDesc: String?,
    val clientSeatTips: String?,
    val seatFee: Double?
) : Parcelable {

    val seatClientNo: String
        get() = clientNo

    /**
     * An empty or null server text falls back to the code, so seatStatus 5 with no text gives
     * 用户取消, and an unknown code gives 处理中.
     */
    val seatStatusDes: String
        get() = if (seatStatusDesc.isNullOrEmpty()) OrderSeatStatus.stateOf(seatStatus).statusDesc else seatStatusDesc

    /**
     * A fee of 12.5 gives ¥12.50; a null fee gives an empty string.
     */
    fun getSeatMoreInfo(): String = seatFee?.let { "¥" + DecimalFormat("0.00").format(it) } ?: ""

    fun hadBookSeatSuccess(): Boolean = OrderSeatStatus.stateOf(seatStatus) == OrderSeatStatus.OrderSuccess

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(clientNo)
        dest.writeValue(seatStatus)
        dest.writeString(seatStatusDesc)
        dest.writeString(clientSeatTips)
        dest.writeValue(seatFee)
    }

    companion object CREATOR : Parcelable.Creator<ReservationOrderSeatInfo> {
        override fun createFromParcel(parcel: Parcel): ReservationOrderSeatInfo {
            val loader = ReservationOrderSeatInfo::class.java.classLoader
            // Fields are read in the order writeToParcel wrote them; a null clientNo comes back as
            // an empty string.
            return ReservationOrderSeatInfo(
                parcel.readString() ?: "",
                parcel.readValue(loader) as Int?,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(loader) as Double?
            )
        }

        override fun newArray(size: Int): Array<ReservationOrderSeatInfo?> = arrayOfNulls(size)
    }
}
