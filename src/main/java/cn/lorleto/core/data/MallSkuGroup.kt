/*
 * Describes one SKU of a mall goods item and moves it through a Parcel written field by field;
 * createFromParcel reads the values back in the same order and with the same types.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * One SKU of a goods item; skuKey joins its spec values with ":" in the order of the goods' specs.
 */
data class MallSkuGroup(
    val skuId: Int,
    val skuKey: String?,
    val pic: String?,
    val price: Double = 0.0,
    val originPrice: Double = 0.0,
    val score: Int = 0,
    val stock: Long = 0,
    val sale: Int = 0
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(skuId)
        dest.writeString(skuKey)
        dest.writeString(pic)
        // The prices are non-null Doubles, written raw with no null marker.
        dest.writeDouble(price)
        dest.writeDouble(originPrice)
        dest.writeInt(score)
        // stock is a Long and must be written and read with writeLong and readLong; a mismatched
        // width would shift every field read after it.
        dest.writeLong(stock)
        dest.writeInt(sale)
    }

    companion object CREATOR : Parcelable.Creator<MallSkuGroup> {
        override fun createFromParcel(parcel: Parcel): MallSkuGroup = MallSkuGroup(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readInt(),
            parcel.readLong(),
            parcel.readInt()
        )

        override fun newArray(size: Int): Array<MallSkuGroup?> = arrayOfNulls(size)
    }
}
