/*
 * One meal SKU, made Parcelable by hand; its fields are written and read back in the same order.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * One meal SKU: its goods, code, picture, price in yuan and whether it can be ordered.
 */
data class SkuModel(
    val spuId: Int,
    val skuCode: String,
    val skuThumbnail: String?,
    val price: Double?,
    val active: Boolean
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(spuId)
        dest.writeString(skuCode)
        dest.writeString(skuThumbnail)
        // price goes through writeValue, so a null price survives.
        dest.writeValue(price)
        // active travels as an int, 1 or 0; reading treats any nonzero value as true.
        dest.writeInt(if (active) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<SkuModel> {
        /**
         * A null skuCode reads back as an empty string, because the field is non-null.
         */
        override fun createFromParcel(parcel: Parcel): SkuModel = SkuModel(
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readString(),
            parcel.readValue(SkuModel::class.java.classLoader) as Double?,
            parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<SkuModel?> = arrayOfNulls(size)
    }
}
