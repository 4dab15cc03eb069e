/*
 * Describes one SKU of a meal goods item, lets callers match it by SKU code, and moves it through
 * a Parcel by hand in a fixed field order.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A SKU under one spec value of a meal goods item; specValues names all its spec values.
 */
data class MealGoodSkuInfo(
    val spuId: Int,
    val skuCode: String,
    val skuThumbnail: String?,
    val price: Double?,
    val specValues: String?,
    val active: Boolean = false
) : Parcelable {

    val goodsSkuCode: String
        get() = skuCode

    /**
     * Uses plain string equality, and skuCode is non-null, so a null code never matches.
     */
    fun isSameSkuGood(code: String?): Boolean = skuCode == code

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(spuId)
        dest.writeString(skuCode)
        dest.writeString(skuThumbnail)
        dest.writeValue(price)
        dest.writeString(specValues)
        // The Boolean is stored as an Int, 1 for true and 0 for false, and reading treats any
        // non-zero value as true.
        dest.writeInt(if (active) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<MealGoodSkuInfo> {
        /**
         * A null skuCode read back becomes an empty string.
         */
        override fun createFromParcel(parcel: Parcel): MealGoodSkuInfo = MealGoodSkuInfo(
            parcel.readInt(),
            parcel.readString() ?: "",
            parcel.readString(),
            parcel.readValue(MealGoodSkuInfo::class.java.classLoader) as Double?,
            parcel.readString(),
            parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<MealGoodSkuInfo?> = arrayOfNulls(size)
    }
}
