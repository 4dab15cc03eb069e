package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A spec shown in the meal SKU picker with its values.
 */
data class MealSkuShow(
    val specName: String,
    val values: List<MealSkuItem>?
) : Parcelable {

    /** A spec with more than one value leaves a choice. */
    fun canSelectSku(): Boolean = (values?.size ?: 0) > 1

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(specName)
        dest.writeTypedList(values)
    }

    companion object CREATOR : Parcelable.Creator<MealSkuShow> {
        override fun createFromParcel(parcel: Parcel): MealSkuShow = MealSkuShow(
            parcel.readString() ?: "",
            parcel.createTypedArrayList(MealSkuItem.CREATOR)
        )

        override fun newArray(size: Int): Array<MealSkuShow?> = arrayOfNulls(size)
    }
}
