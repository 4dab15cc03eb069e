/*
 * Describes the YuLe card free hours applied to a surf bill, gives the free amount in yuan, and
 * parcels both fields by hand in a fixed order.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * The YuLe card free hours applied to a surf bill; freeAmount is in cents.
 */
data class OfflineYuLeCardInfo(
    val cardType: String?,
    val freeAmount: Long?
) : Parcelable {

    /**
     * Divides cents by 100.0; for example, 350 gives 3.5 and null gives 0.0.
     */
    fun getDiscountAmount(): Double = (freeAmount ?: 0L) / 100.0

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cardType)
        dest.writeValue(freeAmount)
    }

    companion object CREATOR : Parcelable.Creator<OfflineYuLeCardInfo> {
        override fun createFromParcel(parcel: Parcel): OfflineYuLeCardInfo = OfflineYuLeCardInfo(
            parcel.readString(),
            parcel.readValue(OfflineYuLeCardInfo::class.java.classLoader) as Long?
        )

        override fun newArray(size: Int): Array<OfflineYuLeCardInfo?> = arrayOfNulls(size)
    }
}
