package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A SKU offered in the meal SKU picker; skuName joins its spec values with "/".
 */
data class MealSkuGroup(
    val skuName: String?,
    val sku: SkuModel
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(skuName)
        sku.writeToParcel(dest, flags)
    }

    companion object CREATOR : Parcelable.Creator<MealSkuGroup> {
        override fun createFromParcel(parcel: Parcel): MealSkuGroup =
            MealSkuGroup(parcel.readString(), SkuModel.CREATOR.createFromParcel(parcel))

        override fun newArray(size: Int): Array<MealSkuGroup?> = arrayOfNulls(size)
    }
}
