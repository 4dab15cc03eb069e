/*
 * Describes one spec of a meal goods item and parcels its value list by hand through
 * GoodSpecInfo's own writer and CREATOR.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A spec of a meal goods item (for example its size) with its values.
 */
data class MealGoodSpec(
    val specName: String,
    val valueList: List<GoodSpecInfo>?
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(specName)
        // A leading 0 or 1 marks a null or a present list, followed by the size and each element;
        // createFromParcel reads these in the same order, so an empty list stays empty and does
        // not become null.
        if (valueList == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(valueList.size)
            valueList.forEach { it.writeToParcel(dest, flags) }
        }
    }

    companion object CREATOR : Parcelable.Creator<MealGoodSpec> {
        override fun createFromParcel(parcel: Parcel): MealGoodSpec = MealGoodSpec(
            parcel.readString() ?: "",
            if (parcel.readInt() == 0) null else List(parcel.readInt()) { GoodSpecInfo.CREATOR.createFromParcel(parcel) }
        )

        override fun newArray(size: Int): Array<MealGoodSpec?> = arrayOfNulls(size)
    }
}
