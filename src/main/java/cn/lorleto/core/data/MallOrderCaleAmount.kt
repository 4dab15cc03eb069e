/*
 * Holds the four amounts of an order under confirmation and moves them between Android components
 * as a Parcel, written and read back field by field in one fixed order.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * Amounts of an order being confirmed: goods total, promotion off, amount to pay and points.
 */
data class MallOrderCaleAmount(
    val totalAmount: Double = 0.0,
    val promotionAmount: Double = 0.0,
    val payAmount: Double = 0.0,
    val productScore: Int = 0
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * Writes the fields in declaration order, and createFromParcel reads them in that same order,
     * so adding or moving a field means changing both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(totalAmount)
        dest.writeDouble(promotionAmount)
        dest.writeDouble(payAmount)
        dest.writeInt(productScore)
    }

    companion object CREATOR : Parcelable.Creator<MallOrderCaleAmount> {
        override fun createFromParcel(parcel: Parcel): MallOrderCaleAmount = MallOrderCaleAmount(
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readInt()
        )

        override fun newArray(size: Int): Array<MallOrderCaleAmount?> = arrayOfNulls(size)
    }
}
