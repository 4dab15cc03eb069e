/*
 * Describes one goods line of a meal order, gives null-safe name and spec text and the line total
 * in yuan, and parcels its fields by hand in a fixed order.
 */
package cn.lorleto.core.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A goods line of a meal order; goodsAmount is the line total in cents.
 */
data class MealOrderGoods(
    val goodsName: String?,
    val specValues: String?,
    val selectCount: Int = 0,
    val goodsAmount: Int?
) : Parcelable {

    val orderGoodsName: String
        get() = goodsName ?: ""

    val orderGoodsSpec: String
        get() = specValues ?: ""

    /**
     * Converts cents to yuan with floating-point division; for example, 1250 gives 12.5 and null
     * gives 0.0.
     */
    val goodsTotalAmount: Double
        get() = (goodsAmount ?: 0) / 100.0

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(goodsName)
        dest.writeString(specValues)
        dest.writeInt(selectCount)
        // writeValue keeps a null amount distinct from zero when it is read back.
        dest.writeValue(goodsAmount)
    }

    companion object CREATOR : Parcelable.Creator<MealOrderGoods> {
        override fun createFromParcel(parcel: Parcel): MealOrderGoods = MealOrderGoods(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readValue(MealOrderGoods::class.java.classLoader) as Int?
        )

        override fun newArray(size: Int): Array<MealOrderGoods?> = arrayOfNulls(size)
    }
}
