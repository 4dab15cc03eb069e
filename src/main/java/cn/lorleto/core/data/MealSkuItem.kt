/*
 * Wraps a single meal spec value and parcels it as one string.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

data class MealSkuItem(
    val specValue: String
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(specValue)
    }

    companion object CREATOR : Parcelable.Creator<MealSkuItem> {
        /**
         * A null string read back becomes empty, because specValue is non-null.
         */
        override fun createFromParcel(parcel: Parcel): MealSkuItem = MealSkuItem(parcel.readString() ?: "")

        override fun newArray(size: Int): Array<MealSkuItem?> = arrayOfNulls(size)
    }
}
